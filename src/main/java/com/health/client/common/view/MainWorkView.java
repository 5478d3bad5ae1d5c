/*
 * A RelativeLayout row that shows one rehab plan item's appointment in its child text views.
 * onFinishInflate looks the children up by id, so setInfo works only after the layout has been
 * inflated. setInfo fills in the doctor, the planned start time, the planned duration, the
 * location and a status badge. When isWork is true the badge shows a work count. Otherwise it gets
 * a background picked from the booking status; for a booking that has not started, the pick also
 * compares the current time with the parsed start.
 */
package com.health.client.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.utils.DateUtils;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainWorkView extends RelativeLayout {


    private Context mContext;

    private TextView mTvDoctor;

    private TextView mTvStartTimePlan;

    private TextView mTvDurationPlan;

    private TextView mTvLocation;

    private TextView mTvStatus;

    private View mViewBottom;

    public MainWorkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvDoctor = (TextView) findViewById(R.id.tv_doctor);
        mTvStartTimePlan = (TextView) findViewById(R.id.tv_start_time_plan);
        mTvDurationPlan = (TextView) findViewById(R.id.tv_duration_plan);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mViewBottom = findViewById(R.id.view_bottom);
    }

    /**
     * Parses the day and the start time joined by a space, so the day must look like yyyy-MM-dd
     * and the start time like HH:mm:ss. If parsing fails, the exception is swallowed and the start
     * text stays empty.
     */
    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");

    public void setInfo(RehabPlanItem rehabPlanItem, boolean isWork){
        // Returns before touching any view, so a row reused for a null item or appointment keeps
        // whatever it showed before.
        if(rehabPlanItem == null || rehabPlanItem.appointInfo == null){
            return;
        }
        AppointInfo appointInfo = rehabPlanItem.appointInfo;
        if(appointInfo == null){
            return;
        }

        if(!TextUtils.isEmpty(appointInfo.getDoctorName())){
            mTvDoctor.setText(appointInfo.getDoctorName());
        } else {
            mTvDoctor.setText("");
        }
        // Stays null unless both day and start time are present and parse; it feeds the
        // not-started comparison further down.
        Date d = null;
        if(!TextUtils.isEmpty(appointInfo.getStartTime())){
            mTvStartTimePlan.setText("");
            if(!TextUtils.isEmpty(appointInfo.getDay())) {
                try {
                    String dTime = appointInfo.getDay() + " " + appointInfo.getStartTime();
                    d = sf1.parse(dTime);
                    // Set only after the parse succeeds; substring keeps hour and minute, e.g.
                    // "09:30:00" becomes "预期开始：09:30".
                    mTvStartTimePlan.setText("预期开始：" + appointInfo.getStartTime().substring(0, 5));
                } catch (Exception e) {

                }
            }
        } else {
            mTvStartTimePlan.setText("");
        }
        if(appointInfo.getDuration() != null){
            // For example a duration of 30 gives "预期时长：30min".
            mTvDurationPlan.setText("预期时长："+appointInfo.getDuration()+"min");
        }else {
            mTvDurationPlan.setText("");
        }

        if(isWork){
            mTvStatus.setBackgroundResource(R.drawable.bg_work_left_corner);
            // The text is set even when the count is zero or negative, but the badge is then
            // hidden.
            int count = rehabPlanItem.number;
            mTvStatus.setText(count+"个作业");
            if(count <= 0){
                mTvStatus.setVisibility(GONE);
            } else {
                mTvStatus.setVisibility(VISIBLE);
            }
        } else {
            // Without work mode the badge shows no text, only a background. A status matching none
            // of the four values keeps the previous background.
            mTvStatus.setText("");

            int status = appointInfo.getStatus();
            if(status == BizConsts.BookingStatusEnum.NOSTART.getValue()){
                // Only results 1 and 2 change the background; any other result leaves it as it
                // was.
                int compare = DateUtils.compareTime(new Date(), d);
                if(compare == 1){//超时未开始
                    mTvStatus.setBackgroundResource(R.mipmap.ic_main_list_not_complete);
                }else if(compare == 2){
                    mTvStatus.setBackgroundResource(R.mipmap.ic_main_list_todo);
                }
            } else if(status == BizConsts.BookingStatusEnum.STARTING.getValue()){//进行中
                mTvStatus.setBackgroundResource(R.mipmap.ic_main_list_doing);
            } else if(status == BizConsts.BookingStatusEnum.COMPLETE.getValue()){//已结束
                mTvStatus.setBackgroundResource(R.mipmap.ic_main_list_done);
            } else if(status == BizConsts.BookingStatusEnum.FAILED.getValue()){//未完成
                mTvStatus.setBackgroundResource(R.mipmap.ic_main_list_not_complete);
            }
            // The bottom divider is hidden only in this branch; in work mode its visibility is
            // left unchanged.
            mViewBottom.setVisibility(GONE);
        }

        // Location comes from the first task item only. With no task info or an empty list, the
        // location text is cleared.
        mTvLocation.setText("");
        TaskInfo taskInfo = appointInfo.getTaskInfo();
        if(taskInfo != null){
            List<TaskItemInfo> itemList = taskInfo.getTaskItemList();
            if(itemList != null && itemList.size() > 0){
                // A blank site on the first item shows a fixed "no address" placeholder instead of
                // empty text.
                String site = itemList.get(0).getSite();
                if(!TextUtils.isEmpty(site)) {
                    mTvLocation.setText(site);
                }else {
                    mTvLocation.setText("未指定地址");
                }
            }
        }
    }


}
