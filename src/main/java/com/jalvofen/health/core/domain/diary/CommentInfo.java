/*
 * Serializable, fully mutable record of one comment: its own id, a pid, the diaryId it refers to,
 * an integer type, text content and a modification time. It also holds two People records, one for
 * the reviewer and one for the previewer.
 */
package com.jalvofen.health.core.domain.diary;

import com.jalvofen.health.core.domain.common.People;

import java.io.Serializable;

public class CommentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String pid;
    private String diaryId;
    /**
     * type is a boxed Integer and stays null until set, so unboxing it to int before a null check
     * throws NullPointerException.
     */
    private Integer type;
    private String content;
    private String modifiedTime;
    /**
     * The setters store the given People object as is, with no copy, so later changes to that
     * object show through here.
     */
    private People reviewerInfo;
    private People previewerInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public People getReviewerInfo() {
        return reviewerInfo;
    }

    public void setReviewerInfo(People reviewerInfo) {
        this.reviewerInfo = reviewerInfo;
    }

    public People getPreviewerInfo() {
        return previewerInfo;
    }

    public void setPreviewerInfo(People previewerInfo) {
        this.previewerInfo = previewerInfo;
    }
}
