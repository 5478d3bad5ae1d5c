/*
 * Fills a treatment-plan list row with a plan's doctor name, expected start time, expected
 * duration and the location of its first item. onFinishInflate caches the text views, and setInfo
 * reads the plan's booking info to fill them. setInfo returns early without touching any view when
 * the item, plan or booking is missing, so in that case a reused row keeps its earlier text.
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
import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabPlan;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 治疗计划列表Item
 */

public class WorkItemView extends RelativeLayout {

    private TextView mTvDoctor;
    private TextView mTvStartTimePlan;
    private TextView mTvDurationPlan;
    private TextView mTvLocation;
    private TextView mTvStatus;
    private View mViewBottom;
    private Context mContext;
    /**
     * sf1 only checks that the booking day and start time together parse as a full date-time; the
     * parsed value is discarded.
     */
    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");

    /**
     * Only this two-argument constructor exists, so the view is created through XML inflation or
     * with an attribute set.
     */
    public WorkItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * The row layout must supply all of these ids, because setInfo writes to the cached views
     * without null checks.
     */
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

    public void setInfo(RehabPlanItem item) {

        if (item == null || item.mRehabPlan == null) {

            return;
        }


        RehabPlan rehabPlan = item.mRehabPlan;

        if (rehabPlan.getBookingInfo() == null) {
            return;
        }
        BookingInfo bookingInfo = rehabPlan.getBookingInfo();

        if (!TextUtils.isEmpty(bookingInfo.getDoctorName())) {
            mTvDoctor.setText(bookingInfo.getDoctorName());
        } else {
            mTvDoctor.setText("");
        }
        // The start time is shown only when both the start time and the day are present and parse
        // together; every other path clears the text.
        if (!TextUtils.isEmpty(bookingInfo.getBookStartTime())) {
            if (!TextUtils.isEmpty(bookingInfo.getBookDay())) {
                try {
                    // validates day and start time before showing the start time
                    sf1.parse(bookingInfo.getBookDay() + " " + bookingInfo.getBookStartTime());
                    // The first five characters are HH:mm, e.g. "09:30:00" becomes "09:30". A
                    // shorter value throws here, is swallowed, and clears the text.
                    mTvStartTimePlan.setText("预期开始：" + bookingInfo.getBookStartTime().substring(0, 5));
                } catch (Exception e) {
                    mTvStartTimePlan.setText("");
                }

            } else {
                mTvStartTimePlan.setText("");
            }
        } else {
            mTvStartTimePlan.setText("");
        }
        // The duration is shown as given and labelled in minutes, e.g. 45 becomes the label
        // followed by "45min".
        if (bookingInfo.getBookDuration() != null) {
            mTvDurationPlan.setText("预期时长：" + bookingInfo.getBookDuration() + "min");
        } else {
            mTvDurationPlan.setText("");
        }

        List<BookingItemInfo> bookingItems = bookingInfo.getBookingItemList();

        // Only the first booking item supplies the location, and it is read as a RehabItemInfo.
        if (bookingItems != null && bookingItems.size() > 0) {

            RehabItemInfo rehabItemInfo = (RehabItemInfo) bookingInfo.getBookingItemList().get(0);

            // A null first entry leaves the location text unchanged, while an empty site shows a
            // fixed fallback label instead of a blank.
            if (rehabItemInfo != null) {
                if (!TextUtils.isEmpty(rehabItemInfo.getSite())) {
                    mTvLocation.setText(rehabItemInfo.getSite());
                } else {
                    mTvLocation.setText("未指定地址");
                }
            }
        } else {
            mTvLocation.setText("");
        }

    }
}
