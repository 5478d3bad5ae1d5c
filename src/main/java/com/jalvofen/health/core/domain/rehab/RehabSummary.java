/*
 * Serializable summary text with doctorName and createdTime. userId can be set but not read, and
 * createdTime can be read but not set, so a summary built in code keeps a null createdTime.
 * doctorName and summary can be both read and written.
 */
package com.jalvofen.health.core.domain.rehab;

import java.io.Serializable;

public class RehabSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String doctorName;
    private String summary;
    private String createdTime;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}
