/*
 * Serializable, read-only plan entry holding an id and a scheduleDay string, with no setters or
 * other logic.
 */
package com.jalvofen.health.core.domain.schedule;

import java.io.Serializable;

public class SchedulePlan implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String scheduleDay;

    public String getId() {
        return id;
    }

    public String getScheduleDay() {
        return scheduleDay;
    }
}
