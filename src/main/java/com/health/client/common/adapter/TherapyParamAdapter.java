/*
 * Fills CommonAdapter rows from TherapyParamItem entries, showing each parameter's name and the
 * record from its prescription parameter in the tv_name and tv_param views. Type-3 parameters have
 * their record looked up as a range id through RehabItemParamRangeDao; other types print the
 * record followed by the unit.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.health.client.common.R;
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.TherapyParamItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class TherapyParamAdapter extends CommonAdapter<TherapyParamItem> {

    public TherapyParamAdapter(Context context, int layoutId, List<TherapyParamItem> datas) {
        super(context, layoutId, datas);
    }


    @Override
    protected void convert(ViewHolder holder, TherapyParamItem obj, int position) {


        // The bean's rehabItemParam supplies id, name, unit and type and is dereferenced
        // unconditionally; the prescription parameter may be null, in which case the value is left
        // empty.
        ServiceParamItemBean itemBean = obj.paramItemBean;

        RehabItemParam rehabItemParam = itemBean.rehabItemParam;
        String id = rehabItemParam.getId();
        PrescriptionItemParam prescriptionItemParam = itemBean.prescriptionItemParam;
        String name = rehabItemParam.getName();
        String unit = rehabItemParam.getUnit();
        // An absent unit is replaced by an empty string so that appending it adds no text.
        if (TextUtils.isEmpty(unit)) {
            unit = "";
        }
        if (!TextUtils.isEmpty(name)) {
            holder.setText(R.id.tv_name, name + ":");
        } else {
            holder.setText(R.id.tv_name, "");
        }
        if (prescriptionItemParam != null) {
            String record = prescriptionItemParam.getRecord();
            Integer displayLevel = prescriptionItemParam.getType();
            Integer type = rehabItemParam.getType();
            if (!TextUtils.isEmpty(record)) {
                if (type == 3) {
                    // Ranges for this parameter id are scanned for one whose id equals the record;
                    // e.g. record "2" matching a range named "Medium" with unit "" shows "Medium".
                    // No match shows nothing.
                    List<RehabItemParamRange> ranges = RehabItemParamRangeDao.getInstance().queryList(id);

                    String value = null;
                    for (int i = 0; i < ranges.size(); i++) {
                        RehabItemParamRange range = ranges.get(i);
                        String rangeId = range.getId();
                        if (rangeId.equals(record)) {
                            value = range.getName();
                        }
                    }
                    holder.setText(R.id.tv_param, value != null ? value + unit : "");

                } else {
                    holder.setText(R.id.tv_param, record + unit);
                }
            } else {
                // Every path sets tv_param, clearing it when there is no record, since list rows
                // are reused.
                holder.setText(R.id.tv_param, "");
            }

        } else {
            holder.setText(R.id.tv_param, "");
        }

    }

}
