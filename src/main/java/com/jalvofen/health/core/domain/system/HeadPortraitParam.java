/*
 * Write-only pair of a uid and a portrait string, with no getters.
 */
package com.jalvofen.health.core.domain.system;

public class HeadPortraitParam {
    private String uid;
    private String portrait;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
