package com.jalvofen.health.core.domain.im;

public class IMMessageInfo {
    private String msgUID;
    private String classname;
    private String dateTime;

    public String getMsgUID() {
        return msgUID;
    }

    public String getClassname() {
        return classname;
    }

    public String getDateTime() {
        return dateTime;
    }
}
