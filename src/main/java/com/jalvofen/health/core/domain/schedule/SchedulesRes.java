/*
 * Schedule response that adds one rest-period record and a list of clinic schedule entries to the
 * shared response base; both fields start null until set.
 */
package com.jalvofen.health.core.domain.schedule;

import com.jalvofen.health.core.domain.common.BaseRes;

import java.util.List;

/**
 * Description:日程信息
 */
public class SchedulesRes extends BaseRes {
    private static final long serialVersionUID = 1L;

    private WorkRestInfo workRestInfo;  //休假信息
    private List<SchedulesInfo> scheduleList; //门诊信息

    public WorkRestInfo getWorkRestInfo() {
        return workRestInfo;
    }

    public void setWorkRestInfo(WorkRestInfo workRestInfo) {
        this.workRestInfo = workRestInfo;
    }

    public List<SchedulesInfo> getScheduleList() {
        return scheduleList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show
     * through getScheduleList.
     */
    public void setScheduleList(List<SchedulesInfo> scheduleList) {
        this.scheduleList = scheduleList;
    }
}
