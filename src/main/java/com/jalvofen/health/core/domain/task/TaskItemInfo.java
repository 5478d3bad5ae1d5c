/*
 * Serializable, read-only task item with name fields, site, doctorName, a sequence number,
 * serviceDuration, start and end times, and lists of RehabDeviceInfo, RehabItemParam and
 * TaskItemParam. Compared with PrescriptionItemInfo, it adds site, doctorName, sequence and times,
 * and drops period and the sport list. It has no setters.
 */
package com.jalvofen.health.core.domain.task;

import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;

import java.io.Serializable;
import java.util.List;

public class TaskItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String categoryName;
    private String regimenName;
    private String site;
    private String doctorName;
    /**
     * sequence is a boxed Integer, so sorting items by it needs a null-aware comparator; unboxing
     * a null throws NullPointerException.
     */
    private Integer sequence;
    private Integer serviceDuration;
    private String startTime;
    private String endTime;
    private List<RehabDeviceInfo> deviceList;
    private List<RehabItemParam> paramList;
    /**
     * TaskItemParam.paramId is an Integer while RehabItemParam.id is a String, so matching them
     * needs a conversion, for example paramId 3 against id "3".
     */
    private List<TaskItemParam> taskItemParamList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getRegimenName() {
        return regimenName;
    }

    public String getSite() {
        return site;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public Integer getSequence() {
        return sequence;
    }

    public Integer getServiceDuration() {
        return serviceDuration;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<RehabDeviceInfo> getDeviceList() {
        return deviceList;
    }

    public List<RehabItemParam> getParamList() {
        return paramList;
    }

    public List<TaskItemParam> getTaskItemParamList() {
        return taskItemParamList;
    }
}
