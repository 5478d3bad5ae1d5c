/*
 * Read-only push message content: an integer type, a title, body text and tickerText. It has no
 * setters and does not implement Serializable.
 */
package com.jalvofen.health.core.domain.push;

public class PushInfo {
    private Integer type;
    private String title;
    private String text;
    private String tickerText;

    public Integer getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTickerText() {
        return tickerText;
    }
}
