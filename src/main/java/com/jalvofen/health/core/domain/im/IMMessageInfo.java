package com.jalvofen.health.core.domain.im;

public class IMMessageInfo {
    private String msgUID;
    private String classname;
    private String dateTime;
    private String fromUserId;
    private String targetId;
    /** The text of a text message, or the content of a custom message. */
    private String content;

    public String getMsgUID() {
        return msgUID;
    }

    public String getClassname() {
        return classname;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getContent() {
        return content;
    }
}
