/*
 * Write-only login request holding zoneCode, phone and checkCode. It has no getters, so nothing in
 * it reads the values back.
 */
package com.jalvofen.health.core.domain.login;

public class LoginParam {
    private String zoneCode;
    private String phone;
    private String checkCode;

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
