/*
 * Serializable, mutable description of one media item: a url, an integer type, and a width and
 * height.
 */
package com.jalvofen.health.core.domain.diary;

import java.io.Serializable;

public class MultimediaInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private Integer type;
    /**
     * width and height are boxed and stay null until set. Nothing here checks that they are
     * positive or that they fit the type.
     */
    private Integer width;
    private Integer height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
