/*
 * Serializable holder for an appointment's fields. It keeps ids, day and start time as strings,
 * and duration, type, status and forced flag as nullable Integers. It also holds two free-text
 * fields and a nested user and task.
 */
package com.jalvofen.health.core.domain.appoint;

import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;

public class AppointInfo implements Serializable {
    /**
     * An explicit version id keeps stored or sent forms readable as long as later field changes
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String doctorId;
    private String doctorName;
    private String day;
    private String startTime;
    /**
     * These Integer fields may be null when the source omits them, so unboxing them to int without
     * a check would throw.
     */
    private Integer duration;
    private Integer type;
    private Integer status;
    private Integer forcedFlag;
    private String descr;
    private String reason;
    private UserInfo userInfo;
    private TaskInfo taskInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * doctorName has only a getter, so it is set only when the object is deserialized.
     */
    public String getDoctorName() {
        return doctorName;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * status and userInfo are read-only here.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * forcedFlag and reason can be set but not read back through this class.
     */
    public void setForcedFlag(Integer forcedFlag) {
        this.forcedFlag = forcedFlag;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }
}
