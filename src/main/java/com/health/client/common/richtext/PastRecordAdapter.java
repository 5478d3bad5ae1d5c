/*
 * Shows a list of TaskInfo records as past_record_list_item rows in a RecyclerView.
 * onBindViewHolder fills each row: the first task item after sorting by sequence supplies the
 * service name and site, and the task's start and end times supply a start time, a minute count
 * and a relative interval. Each row's view keeps its TaskInfo as its tag, and the adapter itself
 * is the click and long-click listener for all rows, forwarding that tag to listeners set from
 * outside. The time fields are adapter-level scratch values reset on each bind, not per-row state.
 */
package com.health.client.common.richtext;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.utils.DateUtil;
import com.health.client.common.utils.PTLog;
import com.health.client.common.utils.TimeUtil;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PastRecordAdapter extends RecyclerView.Adapter<PastRecordAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    private List<TaskInfo> planList;//服务计划信息
    private Context mContext;
    /**
     * The actual and book fields are overwritten by every bind, and both pairs are read from the
     * same getStartTime and getEndTime.
     */
    private String actualStartTime;
    private String bookDay;
    private String bookStartTime;
    private String bookEndTime;
    private long mActualDurationMin;//实际时长
    private String actualEndTime;
    LayoutInflater inflater;
    public static final int TYPE_APPOINT = 0;
    public static final int TYPE_OCCUPY = 1;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener;
    String strExpectStart = "预期开始：";
    String strRealStart = "实际开始：";
    String strRealDuration = "实际时长：";
    String strExpectDuration = "预期时长：";

    /**
     * Keeps the given list as is; a null list gives zero rows through getItemCount.
     */
    public PastRecordAdapter(Context context, List<TaskInfo> planList) {
        this.mContext = context;
        this.planList = planList;
        inflater = LayoutInflater.from(mContext);
    }

    //这个getItemViewType是适用于不同类型的item的
    @Override
    public int getItemViewType(int position) {
        // Returns the default single type, so every row uses the one layout inflated in
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //item的监听设置
        View view = inflater.inflate
                (R.layout.past_record_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // One listener serves every row and finds the row's data through the tag, so the tag must
        // be set on each bind because recycled views are reused for other positions.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TaskInfo item = planList.get(position);
        // Set before the null check, so a null entry leaves a null tag and a click on it passes
        // null to the listeners.
        holder.itemView.setTag(item);

        if (item != null) {
            if (item != null) {
                // bookDay is blanked on every bind, so getInterval below receives a space followed
                // by the start time.
                bookDay = "";
                bookStartTime = item.getStartTime();
                bookEndTime = item.getEndTime();
            }
            if (item != null) {
                actualStartTime = item.getStartTime();
                actualEndTime = item.getEndTime();
            }
            //item 实际数据值设置
            if (holder.mTvServiceName != null) {
                List<TaskItemInfo> taskItemList = null;
                if (item != null) {
                    taskItemList = item.getTaskItemList();
                }
                String serviceType = "";
                String appointPos = "";
                if (taskItemList != null && taskItemList.size() > 0) {
                    // Sorts ascending by sequence; equal sequences compare as 0 in both branches,
                    // and since Collections.sort is stable, ties keep their list order.
                    Collections.sort(taskItemList, new Comparator<TaskItemInfo>() {
                        @Override
                        public int compare(TaskItemInfo lhs, TaskItemInfo rhs) {
                            int compare = lhs.getSequence() - rhs.getSequence();
                            if (compare == 0) {
                                return lhs.getSequence() - rhs.getSequence();
                            } else {
                                return compare;
                            }
                        }
                    });
                    // Only the lowest-sequence item names the service and site; a null first item
                    // leaves both empty, which shows the fallback strings below.
                    TaskItemInfo taskItem = taskItemList.get(0);
                    if (taskItem != null) {
                        serviceType = taskItem.getName();//服务类型
                        appointPos = taskItem.getSite();//地点
                    }

                }
                //工单类型
                if (!TextUtils.isEmpty(serviceType)) {
                    holder.mTvServiceName.setText(serviceType);
                } else {
                    holder.mTvServiceName.setText(mContext.getResources().getString(R.string.unknow_type));
                }

                //地点
                if (!TextUtils.isEmpty(appointPos)) {
                    holder.mTvAddress.setText(appointPos);
                } else {
                    holder.mTvAddress.setText(mContext.getResources().getString(R.string.unknow));
                }

            }
            //服务对象
            String patientName = item.getUserName();
            if (!TextUtils.isEmpty(patientName)) {
                holder.mTvMemberName.setText(patientName);
            } else {
                holder.mTvMemberName.setText("");
            }

            //item 时间处理，将时间变成时间格式
            //处理实际开始时间
            if (!TextUtils.isEmpty(actualStartTime)) {
                // Keeps the first five characters of the token after the first space, the hour and
                // minute: a value shaped "<day> 14:30:00" shows 14:30. A start time without a
                // space, or with fewer than five characters after it, throws here.
                String str = actualStartTime.split(" ")[1].substring(0, "00:00".trim().length());
                holder.mTvRealStartTime.setText(strRealStart + str);
            } else {
                holder.mTvRealStartTime.setText(strRealStart);
            }

            // Reset to 0 first so a row missing its start or end shows 0min rather than the
            // previous row's value. A getTimeDifference result of 5400 gives 90 by integer
            // division.
            mActualDurationMin = 0;
            if (!TextUtils.isEmpty(actualStartTime) && !TextUtils.isEmpty(actualEndTime)) {//实际时长
                mActualDurationMin = TimeUtil.getTimeDifference(actualStartTime, actualEndTime) / 60;
                Log.d("MainListItemView", "分钟:" + mActualDurationMin);
            }
            holder.mTvRealDuration.setText("实际时长:  " + mActualDurationMin + "min");

            //处理预计开始时间
            if (!TextUtils.isEmpty(bookStartTime)) {
                // Formatted by DateUtil.getTime; an empty value clears the label entirely, unlike
                // the real start time, which keeps its prefix.
                String strT = DateUtil.getTime(bookStartTime);
                holder.mTvExpectStartTime.setText(strExpectStart + strT);
            } else {
                holder.mTvExpectStartTime.setText("");
            }

            //处理时间间隔
            String strTime = null;
            // Exceptions from getInterval are logged and leave strTime null, which clears the
            // label below.
            try {
                strTime = TimeUtil.getInterval(bookDay + " " + bookStartTime);
            } catch (Exception e) {
                PTLog.e("获取时间间隔", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(strTime)) {
                holder.mTvTime.setText(strTime);
            } else {
                holder.mTvTime.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return planList == null ? 0 : planList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so every bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private View mIvColor;
        private TextView mTvServiceName;
        private TextView mTvMemberName;
        private TextView mTvTime;
        private TextView mTvExpectStartTime;
        private TextView mTvRealStartTime;
        private TextView mTvRealDuration;
        private TextView mTvExpectDuration;
        private TextView mTvKeepTime;
        private TextView mTvAddress;
        private TextView mTvSwitch;
        private TextView mTvExecuteState;
        private LinearLayout content;


        public ViewHolder(View itemView) {
            super(itemView);
            mIvColor = itemView.findViewById(R.id.iv_data_color);
            mTvServiceName = (TextView) itemView.findViewById
                    (R.id.tv_service_name);
            mTvMemberName = (TextView) itemView.findViewById
                    (R.id.tv_member_name);
            mTvTime = (TextView) itemView.findViewById
                    (R.id.tv_time);
            mTvExpectStartTime = (TextView)
                    itemView.findViewById(R.id.tv_expect_start_time);
            mTvRealStartTime = (TextView)
                    itemView.findViewById(R.id.tv_real_start_time);
            mTvRealDuration = (TextView)
                    itemView.findViewById(R.id.tv_real_duration);

            mTvExpectDuration = (TextView)
                    itemView.findViewById(R.id.tv_expect_duration);

            mTvAddress = (TextView)
                    itemView.findViewById(R.id.tv_address);
        }
    }

    //将点击事件交给接口处理
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, TaskInfo taskInfo);
    }

    public interface OnRecyclerViewItemLongClickListener {
        void onItemLongClick(View view, TaskInfo taskInfo);
    }

    /**
     * v is the row view, whose tag is the TaskInfo it currently shows; nothing happens until a
     * listener is set.
     */
    @Override
    public void onClick(View v) {

        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (TaskInfo) v.getTag());
        }
    }

    /**
     * Returning true even when no listener is set means a long press never also fires onClick on
     * the same row.
     */
    @Override
    public boolean onLongClick(View v) {

        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(v, (TaskInfo) v.getTag());
        }

        //消费长按事件
        return true;
    }

    /**
     * Replaces any earlier listener; passing null stops click forwarding.
     */
    public void setOnItemClickListener
            (OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener
            (OnRecyclerViewItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

}
