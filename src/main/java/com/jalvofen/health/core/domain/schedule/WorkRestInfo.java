/*
 * Serializable, read-only working hours: a morning start time, an afternoon end time and an
 * integer intervalTime. No logic here derives time slots from them.
 */
package com.jalvofen.health.core.domain.schedule;

import java.io.Serializable;

public class WorkRestInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String amStartTime;
    private String pmEndTime;
    private Integer intervalTime;

    public String getAmStartTime() {
        return amStartTime;
    }

    public String getPmEndTime() {
        return pmEndTime;
    }

    public Integer getIntervalTime() {
        return intervalTime;
    }
}
