package com.jalvofen.health.core.domain.workspace;

import java.io.Serializable;

/**
 * One entry of the user's workspace feed: type 1 is an appointment, type 2 a diary; content
 * holds that object as JSON text.
 */
public class WorkspaceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Integer type;
    private String content;
    private String contentClass;
    private String updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setContentClass(String contentClass) {
        this.contentClass = contentClass;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
