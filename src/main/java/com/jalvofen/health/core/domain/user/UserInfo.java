/*
 * Serializable user profile with two id strings, personal details, role and type codes, an
 * imUserId and a financeManagerFlag. name, gender, birthday, portrait and roleFlag can be set.
 * userId, uid, phone, type, imUserId and financeManagerFlag can only be read, so they stay null
 * when an instance is built in code.
 */
package com.jalvofen.health.core.domain.user;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * userId and uid are separate strings, and nothing in this class links them.
     */
    private String userId;
    private String uid;
    private String name;
    private Integer gender;
    private String birthday;
    private String phone;
    private String portrait;
    /**
     * roleFlag, type and financeManagerFlag are boxed Integers, so use equals or check for null
     * before unboxing. Comparing two Integers with == can fail for values outside -128 to 127.
     */
    private Integer roleFlag;
    private Integer type;
    private String imUserId;
    private Integer financeManagerFlag;

    public String getUserId() {
        return userId;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public Integer getRoleFlag() {
        return roleFlag;
    }

    public void setRoleFlag(Integer roleFlag) {
        this.roleFlag = roleFlag;
    }

    public Integer getType() {
        return type;
    }

    public String getImUserId() {
        return imUserId;
    }

    public Integer getFinanceManagerFlag() {
        return financeManagerFlag;
    }
}
