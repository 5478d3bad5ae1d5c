package com.jalvofen.health.core.domain.common;

import java.io.Serializable;

/**
 * Common part of every server reply. status "E00000" means success; descr carries the
 * server's message.
 */
public class BaseRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private String descr;

    public String getStatus() {
        return status;
    }

    public String getDescr() {
        return descr;
    }
}
