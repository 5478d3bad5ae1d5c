/*
 * Serializable request parameter holding a user ID, dialing zone code, phone number and
 * verification code, whose toString prints only the non-null fields.
 */
package com.jalvofen.health.core.domain.system;

import java.io.Serializable;

public class PhoneParam implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private String uid;  //用户 ID
    /**
     * Defaults to "86" and stays so unless setZoneCode replaces it.
     */
    private String zoneCode = "86";  //区号,默认为中国
    private String phone;  //手机号
    private String checkCode;  //验证码
    
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    /**
     * Passing null here also drops zoneCode from the toString output.
     */
    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }


    @Override
    public String toString() {
        // Every non-null field adds "name=value"; the first three also add ", " after it. For
        // example, uid null, zoneCode "86", phone "123" and checkCode "4567" give "PhoneParam
        // [zoneCode=86, phone=123, checkCode=4567]".
        StringBuilder builder = new StringBuilder();
        builder.append("PhoneParam [");
        if (uid != null) {
            builder.append("uid=");
            builder.append(uid);
            builder.append(", ");
        }
        if (zoneCode != null) {
            builder.append("zoneCode=");
            builder.append(zoneCode);
            builder.append(", ");
        }
        if (phone != null) {
            builder.append("phone=");
            builder.append(phone);
            builder.append(", ");
        }
        if (checkCode != null) {
            builder.append("checkCode=");
            builder.append(checkCode);
        }
        builder.append("]");
        return builder.toString();
    }
}
