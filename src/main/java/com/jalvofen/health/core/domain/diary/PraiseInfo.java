/*
 * Serializable record of one praise with diaryId, uid, name and type. diaryId can only be written
 * and type can only be read, so type stays null unless filled from outside the class's methods.
 */
package com.jalvofen.health.core.domain.diary;

import java.io.Serializable;

public class PraiseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String diaryId;
    private String uid;
    private String name;
    private Integer type;

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }
}
