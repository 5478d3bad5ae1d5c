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
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;

import java.util.List;

/**
 * Lists a device's rehabilitation parameters as title rows and value rows, both inflated from
 * item_simple_param with a name view and a value view. A title row shows the item's value string
 * as its heading and clears the value view. A value row shows the RehabItemParam name followed by
 * a colon, and the recorded PrescriptionItemParam value followed by the unit. For option-type
 * parameters, the record is an option id that is resolved to its display name through
 * RehabItemParamRangeDao.
 */
public class DeviceParamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes carried in DeviceParamItem.type; onCreateViewHolder compares against the literals 0
     * and 1, which match these constants.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_VALUE = 1;

    private final LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Kept by reference; getItemCount treats null as empty.
     */
    private List<DeviceParamItem> list;

    public DeviceParamAdapter(Context context, List<DeviceParamItem> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both kinds inflate the same layout; only the holder class and the binding logic differ.
        if (viewType == 0) {
            View titleView = mLayoutInflater.inflate(R.layout.item_simple_param, parent, false);
            return new TitleViewHolder(titleView);
        } else if (viewType == 1) {
            View valueView = mLayoutInflater.inflate(R.layout.item_simple_param, parent, false);
            return new ValueViewHolder(valueView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DeviceParamItem mDeviceParamItem = list.get(position);

        if (holder instanceof TitleViewHolder) {
            // For title rows the heading text is stored in the item's value field.
            String title = mDeviceParamItem.value;
            ((TitleViewHolder) holder).mTvTitle.setText(title);
            ((TitleViewHolder) holder).mTvValue.setText("");

        } else if (holder instanceof ValueViewHolder) {

            // Value rows dereference paramItemBean and rehabItemParam without checks, while
            // prescriptionItemParam may be null and then leaves the value blank.
            ServiceParamItemBean mServiceParamItemBean = mDeviceParamItem.paramItemBean;
            PrescriptionItemParam ipp = mServiceParamItemBean.prescriptionItemParam;
            RehabItemParam rip = mServiceParamItemBean.rehabItemParam;

            String paramId = rip.getId();
            String paramName = rip.getName();
            String paramUnit = rip.getUnit();
            // TextUtils.isEmpty is true for null, so a missing unit becomes "" instead of the text
            // "null" when it is concatenated below.
            if (TextUtils.isEmpty(paramUnit)) paramUnit = "";

            if (!TextUtils.isEmpty(paramName)) {
                ((ValueViewHolder) holder).mTvTitle.setText(paramName+":");
            } else {
                ((ValueViewHolder) holder).mTvTitle.setText("");
            }

            // The name column is written before this check, so a parameter with no prescription
            // entry still shows its name with an empty value.
            if (ipp != null) {
                String value = ipp.getRecord();
                Integer type = rip.getType();
                if (!TextUtils.isEmpty(value)) {
                    if (type ==3) {//选项参数，返回选项名称，并显示单位
                        // The DAO is queried on every bind, and the loop keeps the last match. For
                        // example, with record "r2" and ranges [r1 "Low", r2 "High"], the view
                        // shows "High" plus the unit; with no matching id it shows "".
                        List<RehabItemParamRange> itemRanges = RehabItemParamRangeDao.getInstance().queryList(paramId);
                        String paramRangeName = null;
                        for (int i = 0; i < itemRanges.size(); i++) {
                            RehabItemParamRange range = itemRanges.get(i);
                            if (range.getId().equals(value)) {
                                paramRangeName = range.getName();
                            }
                        }
                        ((ValueViewHolder) holder).mTvValue.setText(paramRangeName == null ? "" : paramRangeName + paramUnit);
                    } else {
                        ((ValueViewHolder) holder).mTvValue.setText(value + paramUnit);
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
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type field, which must be 0 or 1 to get a holder.
        return list.get(position).type;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both holders find the same two views; the class alone tells onBindViewHolder which
         * binding to apply.
         */
        private TextView mTvTitle, mTvValue;

        TitleViewHolder(View view) {
            super(view);
            mTvTitle = (TextView) view.findViewById(R.id.tv_name);
            mTvValue = (TextView) view.findViewById(R.id.tv_param);
        }
    }

    static class ValueViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle, mTvValue;

        ValueViewHolder(View view) {
            super(view);
            mTvTitle = (TextView) view.findViewById(R.id.tv_name);
            mTvValue = (TextView) view.findViewById(R.id.tv_param);
        }
    }
}
