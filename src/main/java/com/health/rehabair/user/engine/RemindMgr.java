/*
 * Holds three reminder lists, named to-do, future and history, and exposes them through getters.
 * getFutureToDoList is the only method that derives anything. It builds a new list from the future
 * reminders, keeping those for which DateUtils.compareTime of the current time and the reminder's
 * parsed time returns 2.
 */
package com.health.rehabair.user.engine;

import android.content.Context;

import com.health.client.common.engine.BaseMgr;
import com.health.client.common.utils.DateUtils;
import com.health.rehabair.user.bean.ReminderPatientInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemindMgr extends BaseMgr {

    private List<ReminderPatientInfo> mReminderToDoList = null;
    private List<ReminderPatientInfo> mReminderFutureList = null;
    private List<ReminderPatientInfo> mReminderHistoryList = null;

    public static final int MAX_REQUEST_COUNT = 20;

    protected RemindMgr() {
        super("RemindMgr"); 
    }

    public List<ReminderPatientInfo> getReminderToDoList() {
        return mReminderToDoList;
    }

    public List<ReminderPatientInfo> getReminderFutureList() {
        return mReminderFutureList;
    }

    /**
     * The result is never null, and it is empty when the future list is null or empty. The time is
     * parsed with the pattern "yyyy-MM-dd HH:mm:ss". An entry is skipped with no error when its
     * time cannot be parsed or any other exception is thrown.
     */
    public List<ReminderPatientInfo> getFutureToDoList() {

        // Created on every call, because SimpleDateFormat cannot safely be shared across threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<ReminderPatientInfo> myList = new ArrayList<ReminderPatientInfo>();

        if (mReminderFutureList != null && mReminderFutureList.size() > 0) {
            for (ReminderPatientInfo Info : mReminderFutureList) {
                try {

                    if (DateUtils.compareTime(new Date(), df.parse(Info.getRemindTime())) == 2){
                        myList.add(Info);
                    }

                } catch (Exception e) {}
            }
        }
        return myList;
    }

    public List<ReminderPatientInfo> getReminderHistoryList() {
        return mReminderHistoryList;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
