/*
 * Serializable, read-only bill record: id, day, money and a PDF link as strings, plus a nested
 * UserInfo. With no setters, every field stays null unless filled from outside the class's
 * methods.
 */
package com.jalvofen.health.core.domain.daily;

import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;

public class DailyBill implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String day;
    /**
     * money is text, so any arithmetic on it needs the caller to parse it first.
     */
    private String money;
    private String pdfUrl;
    private UserInfo userInfo;

    public String getId() {
        return id;
    }

    public String getDay() {
        return day;
    }

    public String getMoney() {
        return money;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
