/*
 * Binds a list of RehabPackage objects to cards that show a status badge, the package name, total
 * and remaining cure days, and total and remaining dose. The dose values are shown after integer
 * division by 15. When a listener is set, tapping a card reports the package and the position it
 * was bound at. The list passed to the constructor is used as given, and a null list gives zero
 * rows.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.R;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.rehab.RehabPackage;

import java.util.List;

public class ReHabPackageAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<RehabPackage> mPackageInfoList;
    private OnItemClickListener onItemClickListener;


    public ReHabPackageAdapter(Context context, List<RehabPackage> mPackageInfoList) {
        this.mContext = context;
        this.mPackageInfoList = mPackageInfoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_* attributes from the item layout
        // are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_package_layout, null);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // position is final so the click handlers below can capture it. A tap therefore reports
        // the bind-time position, not the current one.
        final RehabPackage rehabPackage = mPackageInfoList.get(position);
        PackageViewHolder mPackageViewHolder = (PackageViewHolder) holder;
        Integer status = rehabPackage.getStatus();
        // A known status picks the badge icon and any other value hides it. A null status skips
        // this block, and the badge keeps whatever state the recycled view had.
        if (status != null) {
            mPackageViewHolder.ivPackageStatus.setVisibility(View.VISIBLE);
            if (status == BizConsts.RehabPackageStatusEnum.NOSTART.getValue()) {
                mPackageViewHolder.ivPackageStatus.setImageResource(R.mipmap.ic_execution_non_right_top);
                if (onItemClickListener != null) {
                    mPackageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListener.onItemClick(rehabPackage, position);
                        }
                    });
                }
            } else if (status == BizConsts.RehabPackageStatusEnum.STARTING.getValue()) {
                mPackageViewHolder.ivPackageStatus.setImageResource(R.mipmap.ic_execute_right_top);

            } else if (status == BizConsts.RehabPackageStatusEnum.COMPLETE.getValue()) {
                mPackageViewHolder.ivPackageStatus.setImageResource(R.mipmap.ic_finish_right_top);
            } else {
                mPackageViewHolder.ivPackageStatus.setVisibility(View.GONE);
            }

        }


        // Attached for every status whenever a listener is set, so no-start packages get the same
        // handler a second time here.
        if (onItemClickListener != null) {
            mPackageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(rehabPackage, position);
                }
            });
        }

        String packageName = rehabPackage.getName();
        if (!TextUtils.isEmpty(packageName)) {
            mPackageViewHolder.tvPackageName.setText(packageName);
        } else {
            mPackageViewHolder.tvPackageName.setText("");
        }

        // The date line is always hidden, whatever the package holds.
        mPackageViewHolder.tvPackageDate.setVisibility(View.GONE);

        //治疗天数
        int totalDay = rehabPackage.getTotalCureDays();
        // Zero shows "0", and a negative day count shows empty text.
        if (totalDay >= 0) {
            mPackageViewHolder.tvTotalDay.setText(totalDay + "");
        } else {
            mPackageViewHolder.tvTotalDay.setText("");
        }


        float remain_day = rehabPackage.getSurplusCureDays();
        // Float concatenation always prints a decimal part, so 12 remaining days shows as "12.0".
        mPackageViewHolder.tvRemainDay.setText(remain_day + "");


        int totalAmount = rehabPackage.getTotalCureDose();

        // Integer division truncates, so 40 becomes 2 and 14 becomes 0. Zero and negative values
        // are shown as they are, so -30 stays -30.
        if (totalAmount > 0) {
            totalAmount = totalAmount / 15;
        }
        mPackageViewHolder.tvTotalAmountUnit.setText(totalAmount + "");


        int remain_amount = rehabPackage.getSurplusCureDose();
        if (remain_amount > 0) {
            remain_amount = remain_amount / 15;
        }

        mPackageViewHolder.tvRemainUnit.setText(remain_amount + "");

    }

    @Override
    public int getItemCount() {
        return mPackageInfoList == null ? 0 : mPackageInfoList.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(RehabPackage rehabPackage, int position);

    }

    /**
     * Holds the looked-up child views so that each bind avoids findViewById calls.
     */
    private class PackageViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPackageStatus;
        TextView tvTotalAmountUnit;
        TextView tvRemainUnit;
        TextView tvTotalDay;
        TextView tvRemainDay;
        TextView tvPackageName;
        TextView tvPackageDate;


        public PackageViewHolder(View itemView) {
            super(itemView);

            ivPackageStatus = (ImageView) itemView.findViewById(R.id.iv_package_status);
            tvTotalAmountUnit = (TextView) itemView.findViewById(R.id.tv_total_amount_unit);
            tvRemainUnit = (TextView) itemView.findViewById(R.id.tv_residue_unit);
            tvTotalDay = (TextView) itemView.findViewById(R.id.tv_total_day);
            tvRemainDay = (TextView) itemView.findViewById(R.id.tv_remain_day);
            tvPackageName = (TextView) itemView.findViewById(R.id.tv_package_name);
            tvPackageDate = (TextView) itemView.findViewById(R.id.tv_package_date);
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
