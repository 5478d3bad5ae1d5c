/*
 * Serializable diary entry holding text content, three time strings, two integer codes and a
 * creator. It also holds three nested lists of media, comments and praises. Access is uneven: id
 * and creatorInfo can only be read, while userId, type and timeType can only be written.
 */
package com.jalvofen.health.core.domain.diary;

import com.jalvofen.health.core.domain.common.People;

import java.io.Serializable;
import java.util.List;

public class DiaryInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String content;
    /**
     * happenTime, createdTime and modifiedTime are plain strings, and no parsing or ordering
     * between them is checked here.
     */
    private String happenTime;
    private String createdTime;
    private String modifiedTime;
    private Integer type;
    private Integer timeType;
    private People creatorInfo;
    /**
     * The three lists start as null, not empty. Their getters return the stored list itself, so
     * callers must check for null, and any change they make alters this diary.
     */
    private List<MultimediaInfo> multimediaList;
    private List<CommentInfo> commentList;
    private List<PraiseInfo> praiseList;

    public String getId() {
        return id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(String happenTime) {
        this.happenTime = happenTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setTimeType(Integer timeType) {
        this.timeType = timeType;
    }

    public People getCreatorInfo() {
        return creatorInfo;
    }

    public List<MultimediaInfo> getMultimediaList() {
        return multimediaList;
    }

    public void setMultimediaList(List<MultimediaInfo> multimediaList) {
        this.multimediaList = multimediaList;
    }

    public List<CommentInfo> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentInfo> commentList) {
        this.commentList = commentList;
    }

    public void setPraiseList(List<PraiseInfo> praiseList) {
        this.praiseList = praiseList;
    }

    public List<PraiseInfo> getPraiseList() {
        return praiseList;
    }
}
