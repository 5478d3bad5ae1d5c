/*
 * Feeds a RecyclerView with a mixed list of heading rows and parameter rows, both inflated from
 * the item_simple_param layout with a name field and a value field. getItemViewType reads each
 * item's type, onCreateViewHolder picks the matching holder class, and onBindViewHolder branches
 * on that class to either show heading text or turn a task parameter's record into display text.
 * For parameters of type 3 the record is treated as a range id and resolved through
 * RehabItemParamRangeDao; otherwise the record is shown as is with its unit appended.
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
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;
import com.jalvofen.health.core.domain.task.TaskItemParam;

import java.util.List;

public class TaskDeviceParamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes compared against DeviceParamItem.type; an item needs one of these two values
     * to get a holder.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_VALUE = 1;

    private final LayoutInflater mLayoutInflater;
    private List<DeviceParamItem> list;
    private Context context;

    public TaskDeviceParamAdapter(Context context, List<DeviceParamItem> list) {
        super();
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            // Heading and parameter rows share one layout; only the holder class differs, and that
            // class is what onBindViewHolder branches on.
            TitleViewHolder vh = new TitleViewHolder(mLayoutInflater.inflate(R.layout.item_simple_param, parent, false));
            return vh;
        } else if (viewType == TYPE_VALUE) {
            View view = mLayoutInflater.inflate(R.layout.item_simple_param, parent, false);
            ValueViewHolder vh = new ValueViewHolder(view);
            return vh;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DeviceParamItem data = list.get(position);


        if (holder instanceof TitleViewHolder) {

            // Heading rows carry their text in value; the value field is set to empty so the row
            // shows only the heading.
            String title = data.value;
            ((TitleViewHolder) holder).mTvTitle.setText(title);
            ((TitleViewHolder) holder).mTvValue.setText("");

        } else if (holder instanceof ValueViewHolder) {

            ServiceParamItemBean itemBean = data.paramItemBean;
            TaskItemParam taskItemParam = itemBean.taskItemParam;
            RehabItemParam rehabItemParam = itemBean.rehabItemParam;

            String id = rehabItemParam.getId();
            String name = rehabItemParam.getName();
            String unit = rehabItemParam.getUnit();
            // A missing unit becomes an empty string so the concatenations below never add
            // unwanted text.
            if (TextUtils.isEmpty(unit)) {
                unit = "";
            }
            if (!TextUtils.isEmpty(name)) {
                ((ValueViewHolder) holder).mTvTitle.setText(name + ":");
            } else {
                ((ValueViewHolder) holder).mTvTitle.setText("");
            }
            // Every branch below sets the value field, to empty when nothing applies, so a
            // recycled holder never keeps the previous row's text.
            if (taskItemParam != null) {
                String record = taskItemParam.getRecord();
                Integer type = rehabItemParam.getType();
                // For types other than 3 the record is printed directly; e.g. record "5" with unit
                // "km/h" displays "5km/h".
                if (!TextUtils.isEmpty(record)) {
                    if (type == 3) {
                        // The record holds a range id here; e.g. record "r2" with ranges r1 "Low"
                        // and r2 "High" and unit "" displays "High", while a record matching no
                        // range shows an empty value. If several ranges share the id, the later
                        // one's name is kept.
                        List<RehabItemParamRange> ranges = RehabItemParamRangeDao.getInstance().queryList(id);

                        String value = null;
                        for (int i = 0; i < ranges.size(); i++) {
                            RehabItemParamRange range = ranges.get(i);
                            String rangeId = range.getId();
                            if (rangeId.equals(record)) {
                                value = range.getName();
                            }
                        }
                        ((ValueViewHolder) holder).mTvValue.setText(value != null ? value + unit : "");


                    } else {
                        ((ValueViewHolder) holder).mTvValue.setText(record + unit);
                    }
                } else {
                    ((ValueViewHolder) holder).mTvValue.setText("");
                }

            } else {
                ((ValueViewHolder) holder).mTvValue.setText("");
            }


        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {

        DeviceParamItem data = list.get(position);
        return data.type;
    }

    /**
     * Holds the name and value TextViews of one parameter row; the enclosing adapter reads these
     * fields directly.
     */
    static class ValueViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTitle;
        private TextView mTvValue;


        ValueViewHolder(View itemView) {
            super(itemView);

            mTvTitle = (TextView) itemView.findViewById(R.id.tv_name);
            mTvValue = (TextView) itemView.findViewById(R.id.tv_param);
        }

    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTitle;
        private TextView mTvValue;

        TitleViewHolder(View itemView) {
            super(itemView);

            mTvTitle = (TextView) itemView.findViewById(R.id.tv_name);
            mTvValue = (TextView) itemView.findViewById(R.id.tv_param);
        }

    }

}
