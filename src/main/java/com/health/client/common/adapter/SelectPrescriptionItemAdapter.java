/*
 * Lists prescription items with a name, a combined category and regimen line, and a checkbox. The
 * checkbox is ticked when either the static selection map marks the position or the item's own
 * isChecked flag is true. Selection state is kept per position in a static SparseBooleanArray that
 * all instances share. Each constructor resets that array for its own positions. Row taps report
 * the bind-time position to OnItemClickListener.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.ServiceItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;

import java.util.List;

public class SelectPrescriptionItemAdapter extends RecyclerView.Adapter<SelectPrescriptionItemAdapter.ServiceItemViewHolder> {

    private Context mContext;
    private List<ServiceItem> mServiceItemList;

    /**
     * Static, so it is shared by every instance and outlives any one adapter. Keys are row
     * positions, so selections follow positions, not items, if the list changes.
     */
    public static SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    private OnItemClickListener mOnItemClickListener;

    private final LayoutInflater layoutInflater;

    public SelectPrescriptionItemAdapter(Context context, List<ServiceItem> serviceItemList) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        this.mServiceItemList = serviceItemList;
        // Requires a non-null list, because init reads its size.
        init();
    }

    private void init() {
        // Sets only indices 0 to size-1 to false. Keys left by an earlier, longer list stay in the
        // shared array.
        for (int i = 0; i < mServiceItemList.size(); i++) {
            mSelectedPositions.put(i, false);
        }
    }

    @Override
    public ServiceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.service_item_layout, parent, false);
        return new ServiceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ServiceItemViewHolder holder, final int position) {
        ServiceItem serviceItem = mServiceItemList.get(position);
        PrescriptionItemInfo prescriptionItemInfo = serviceItem.prescriptionItemInfo;
        String name = prescriptionItemInfo.getName();
        String categoryName = prescriptionItemInfo.getCategoryName();
        String regimenName = prescriptionItemInfo.getRegimenName();
        if (!TextUtils.isEmpty(name)) {
            holder.tvServiceName.setText(name);
        } else {
            holder.tvServiceName.setText("");
        }

        if (TextUtils.isEmpty(categoryName)) {
            categoryName = "";
        }
        // With category "A" and regimen "B" this gives "A/B". With "A" alone it gives "A". With no
        // category it falls back to the regimen alone.
        String categorySubName = categoryName;
        if (!TextUtils.isEmpty(categoryName)) {
            categorySubName = TextUtils.isEmpty(regimenName) ? categoryName : categoryName + "/" + regimenName;
        } else {
            categorySubName = regimenName;
        }
        holder.tvServiceSubName.setText(categorySubName);

        // SparseBooleanArray.get returns false for a position that has no entry.
        Boolean isSelected = mSelectedPositions.get(position);
        holder.mCheckBox.setChecked(isSelected);
        // The row's selected state comes from the map only, not from isChecked.
        holder.itemView.setSelected(isSelected);

        Boolean isChecked = serviceItem.isChecked;
        // isChecked is unboxed, so a null value throws. True forces the box checked even when the
        // map says not selected, while false leaves the map's value in place.
        if (isChecked) {
            holder.mCheckBox.setChecked(isChecked);
        }

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position was captured when the row was bound, so it is stale if items are
                    // inserted or removed without rebinding.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mServiceItemList == null ? 0 : mServiceItemList.size();
    }

    public class ServiceItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvServiceName;
        TextView tvServiceSubName;
        CheckBox mCheckBox;

        public ServiceItemViewHolder(View itemView) {
            super(itemView);
            tvServiceName = (TextView) itemView.findViewById(R.id.tv_service_name);
            tvServiceSubName = (TextView) itemView.findViewById(R.id.tv_service_sub_name);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
