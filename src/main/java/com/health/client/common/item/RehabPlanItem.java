/*
 * A list entry built around a rehab plan, an appointment, or an appointment paired with a task
 * item. The first two constructors also store a date string and a number. The third sets neither,
 * so date stays null and number stays 0. Fields not set by the chosen constructor stay null.
 */
package com.health.client.common.item;

import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

public class RehabPlanItem extends BaseItem {

    public RehabPlan mRehabPlan;

    public AppointInfo appointInfo;

    public TaskItemInfo taskItemInfo;

    public int number;

    public String date;

    /**
     * Sets the plan, date and number; appointInfo and taskItemInfo stay null.
     */
    public RehabPlanItem(RehabPlan rehabPlan, String date, int number, int t) {
        super(t);
        this.mRehabPlan = rehabPlan;
        this.number = number;
        this.date = date;
    }

    public RehabPlanItem(AppointInfo appointInfo, String date, int number, int t) {
        super(t);
        this.appointInfo = appointInfo;
        this.number = number;
        this.date = date;
    }

    /**
     * Pairs an appointment with its task item, leaving the plan and date null and the number 0.
     */
    public RehabPlanItem(AppointInfo appointInfo, TaskItemInfo taskItemInfo, int t) {
        super(t);
        this.appointInfo = appointInfo;
        this.taskItemInfo = taskItemInfo;
    }
}
