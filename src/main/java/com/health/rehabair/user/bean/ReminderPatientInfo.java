package com.health.rehabair.user.bean;

import java.io.Serializable;

/**
 * A reminder held by RemindMgr; remindTime is "yyyy-MM-dd HH:mm:ss".
 */
public class ReminderPatientInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String remindTime;

    public String getRemindTime() {
        return remindTime;
    }
}
