/*
 * Shows a list of planned work entries in a RecyclerView, each inflated from work_list_item into a
 * WorkItemViewHolder. onBindViewHolder takes a RehabPlanItem, reads its appointment and task item,
 * and fills the title, location, planned start time and planned duration, substituting fixed
 * placeholder text when the name or site is empty. The per-row values are staged in adapter fields
 * that each bind resets before use.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.view.WorkItemView;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.List;

public class WorkDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private Context context;
    private List<RehabPlanItem> list;
    /**
     * Label prefixes placed before the formatted start time and before the duration.
     */
    private String strExpectStart = "预期开始：";
    private String strExpectDuration = "预期时长：";
    private String serviceName = null;
    private String serviceSite = null;
    private String bookStartTime, actualStartTime, actualEndTime;

    public WorkDetailAdapter(Context context, List<RehabPlanItem> list) {
        super();
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public static interface OnRecyclerViewItemClickListener {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every view type gets the same layout, so the type returned by getItemViewType does not
        // change how rows look.
        WorkItemViewHolder vh = new WorkItemViewHolder(mLayoutInflater.inflate(R.layout.work_list_item, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        WorkItemViewHolder workItemViewHolder = (WorkItemViewHolder) holder;

        RehabPlanItem item = list.get(position);

        AppointInfo appointInfo = item.appointInfo;
        TaskItemInfo taskItemInfo = item.taskItemInfo;

        // These fields are shared across all binds, so they are reset first; otherwise a row
        // without a task item would show the previous row's name, site and time.
        bookStartTime = null;
        serviceName = null;
        serviceSite = null;
        if (taskItemInfo != null) {
            // When a task item exists, the start time comes from the appointment info while the
            // name and site come from the task item.
            bookStartTime = appointInfo.getStartTime();


            String bookEndTime = taskItemInfo.getEndTime();

            serviceName = taskItemInfo.getName();
            serviceSite = taskItemInfo.getSite();
        }

        if (!TextUtils.isEmpty(serviceName)) {
            workItemViewHolder.tvTitle.setText(serviceName);
        } else {
            workItemViewHolder.tvTitle.setText("未知服务");
        }


        if (!TextUtils.isEmpty(serviceSite)) {
            workItemViewHolder.tvLocation.setText(serviceSite);
        } else {
            workItemViewHolder.tvLocation.setText("未知地点");
        }


        if (!TextUtils.isEmpty(bookStartTime)) {
            // The raw start time is formatted by DateUtil.getTime before the prefix is added; with
            // no start time only the prefix is shown.
            String time = DateUtil.getTime(bookStartTime);
            workItemViewHolder.tvStartTimePlan.setText(strExpectStart + time);
        } else {
            workItemViewHolder.tvStartTimePlan.setText("" + strExpectStart);
        }

        // Duration is shown only when positive; e.g. 30 gives the duration prefix, "30" and the
        // R.string.min_unit text, while null or 0 clears the field.
        Integer duration = taskItemInfo != null ? taskItemInfo.getServiceDuration() : null;

        if (duration != null && duration > 0) {
            workItemViewHolder.tvDurationPlan.setText(strExpectDuration + duration + context.getString(R.string.min_unit));

        } else {
            workItemViewHolder.tvDurationPlan.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {

        RehabPlanItem data = list.get(position);
        return data.type;
    }

    static class WorkItemViewHolder extends RecyclerView.ViewHolder {
        WorkItemView mWorkItemView;
        private TextView tvTitle;
        private TextView tvStartTimePlan;
        private TextView tvDurationPlan;
        private TextView tvLocation;


        WorkItemViewHolder(View itemView) {
            super(itemView);
            // The root of work_list_item must be a WorkItemView, or this cast throws
            // ClassCastException.
            mWorkItemView = (WorkItemView) itemView;
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvStartTimePlan = (TextView) itemView.findViewById(R.id.tv_start_time_plan);
            tvDurationPlan = (TextView) itemView.findViewById(R.id.tv_duration_plan);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
        }

    }


}
