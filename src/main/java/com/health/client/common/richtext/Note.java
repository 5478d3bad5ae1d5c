/*
 * Plain serializable record of one row of the note table. Its fields are package-private, so
 * NoteDao and GroupDao read and fill them directly. Only content and groupId have getters. The
 * other fields are set through setters and read by NoteDao when it builds column values.
 */
package com.health.client.common.richtext;

import java.io.Serializable;

/**
 * A note of the notebook editor (NewNoteActivity), stored by NoteDao in its group.
 */
public class Note implements Serializable {
    int id;
    String content;
    int groupId;
    int type;
    String bgColor;
    int isEncrypt;
    String createTime;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
