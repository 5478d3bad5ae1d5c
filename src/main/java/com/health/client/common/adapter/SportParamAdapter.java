/*
 * Binds each SportParamItem in a CommonAdapter list to a row with two text views. The name view
 * shows the rehab parameter's name. The value view shows the prescription parameter's record
 * followed by the unit, but only when that prescription parameter exists and its record is
 * non-empty. Otherwise the value view is blank.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.health.client.common.R;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.SportParamItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SportParamAdapter extends CommonAdapter<SportParamItem> {

    public SportParamAdapter(Context context, int layoutId, List<SportParamItem> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, SportParamItem paramItemWrapper, int position) {
        ServiceParamItemBean serviceParamItem = paramItemWrapper.paramItemBean;
        RehabItemParam rehabItemParam = serviceParamItem.rehabItemParam;
        PrescriptionItemParam prescriptionItemParam = serviceParamItem.prescriptionItemParam;
        String name = rehabItemParam.getName();
        String unit = rehabItemParam.getUnit();
        // TextUtils.isEmpty is true for null, so a missing unit becomes empty and the
        // concatenation never shows "null". For example, record "20" with a null unit shows "20",
        // not "20null".
        if (TextUtils.isEmpty(unit))
            unit = "";
        if (!TextUtils.isEmpty(name)) {
            holder.setText(R.id.tv_name, name);
        } else {
            holder.setText(R.id.tv_name, "");
        }
        // Each branch sets tv_param, including the blank ones, because RecyclerView reuses row
        // views and a skipped setText would leave the previous row's value.
        if (null != prescriptionItemParam) {
            String record = prescriptionItemParam.getRecord();
            if (!TextUtils.isEmpty(record)) {
                holder.setText(R.id.tv_param, record + unit);
            } else {  //为空表示没有处方单处方
                holder.setText(R.id.tv_param, "");
            }
        } else {
            holder.setText(R.id.tv_param, "");
        }
    }
}
