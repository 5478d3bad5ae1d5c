/*
 * Serializable task with doctorId, userName, start and end times, notes and a list of
 * TaskItemInfo. doctorId can only be written, notes can be read and written, and the remaining
 * fields can only be read.
 */
package com.jalvofen.health.core.domain.task;

import java.io.Serializable;
import java.util.List;

public class TaskInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String doctorId;
    private String userName;
    private String startTime;
    private String endTime;
    private String notes;
    /**
     * getTaskItemList returns the stored list itself, or null when it is unset, so callers should
     * check for null before iterating.
     */
    private List<TaskItemInfo> taskItemList;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getUserName() {
        return userName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<TaskItemInfo> getTaskItemList() {
        return taskItemList;
    }
}
