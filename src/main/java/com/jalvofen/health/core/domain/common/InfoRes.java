package com.jalvofen.health.core.domain.common;

/**
 * Reply carrying one object in info.
 */
public class InfoRes<T> extends BaseRes {
    private static final long serialVersionUID = 1L;

    private T info;

    public T getInfo() {
        return info;
    }
}
