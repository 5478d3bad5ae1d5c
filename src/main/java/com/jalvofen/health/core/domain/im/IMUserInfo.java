/*
 * Carries one participant's instant-messaging profile as a serializable bean. It holds the
 * application user id, the IM-side id, display name, portrait, token and a user-or-doctor flag.
 * Values pass through plain getters and setters with no checks, so any field may be null.
 */
package com.jalvofen.health.core.domain.im;

import java.io.Serializable;

public class IMUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String uid;//用户ID
    private String imUserId; //IM用户ID
    private String imUserName; //用户姓名
    private String imPortrait; //用户头像
    private String imToken; //用户Token
    /**
     * Codes 1 and 2 line up with BizConsts.AppUserTypeEnum USER and DOCTOR. Being an Integer, the
     * flag is null until set rather than 0.
     */
    private Integer userFlag; //数字1：用户， 数字2：医生

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public String getImPortrait() {
        return imPortrait;
    }

    public void setImPortrait(String imPortrait) {
        this.imPortrait = imPortrait;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public Integer getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(Integer userFlag) {
        this.userFlag = userFlag;
    }
}
