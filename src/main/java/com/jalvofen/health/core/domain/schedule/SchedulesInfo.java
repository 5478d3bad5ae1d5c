/*
 * Serializable, read-only schedule for one day: the day string, an Integer hospitalId, and morning
 * and afternoon period times as strings. hospitalId is boxed and may be null.
 */
package com.jalvofen.health.core.domain.schedule;

import java.io.Serializable;

public class SchedulesInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String day;
    private Integer hospitalId;
    private String amPeriodTime;
    private String pmPeriodTime;

    public String getDay() {
        return day;
    }

    public Integer getHospitalId() {
        return hospitalId;
    }

    public String getAmPeriodTime() {
        return amPeriodTime;
    }

    public String getPmPeriodTime() {
        return pmPeriodTime;
    }
}
