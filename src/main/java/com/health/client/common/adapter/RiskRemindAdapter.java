/*
 * Shows each risk's name as a text chip. A degree of 2 switches the chip to the selected
 * background with red text, and every other degree keeps the chip's default look. The default
 * background and colors are recorded per holder when it is created, so each bind can restore them
 * before applying the degree style.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.RiskRemindItem;
import com.jalvofen.health.core.domain.risk.RiskInfo;

import java.util.List;

/**
 * 风险提示
 **/
public class RiskRemindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private Context context;
    private final LayoutInflater mLayoutInflater;

    private List<RiskRemindItem> list;

    public RiskRemindAdapter(Context context, List<RiskRemindItem> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used: every item type inflates the same risk_remind_item layout.
        RecyclerView.ViewHolder holder = new RiskViewHolder(mLayoutInflater.inflate(R.layout.risk_remind_item, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RiskRemindItem riskRemindItem = list.get(position);
        // An item without risk info returns at once, so the recycled view keeps the text and
        // styling of whatever it showed last.
        if (riskRemindItem.mRiskInfo == null) {
            return;
        }
        RiskInfo mRiskInfo = riskRemindItem.mRiskInfo;
        // An empty name skips the styling and only clears the text.
        int degree = mRiskInfo.getDegree();
        if (!TextUtils.isEmpty(mRiskInfo.getName())) {
            RiskViewHolder screenViewHolder = (RiskViewHolder) holder;
            screenViewHolder.mTvContent.setText(mRiskInfo.getName());
            // Restores the defaults first, so a recycled chip that was bound to a degree-2 risk
            // does not keep the red style.
            screenViewHolder.mTvContent.setBackgroundDrawable(screenViewHolder.mDefaultBackground);
            screenViewHolder.mTvContent.setTextColor(screenViewHolder.mDefaultTextColors);

            // Only degree 2 changes the look. Degree 1 and any other value keep the defaults just
            // restored.
            switch (degree) {
                case 1:
                    break;
                case 2:
                    screenViewHolder.mTvContent.setBackgroundResource(R.drawable.bg_risk_remind_selected);
                    screenViewHolder.mTvContent.setTextColor(Color.parseColor("#FF505B"));
                    break;

            }


        } else {
            RiskViewHolder screenViewHolder = (RiskViewHolder) holder;
            screenViewHolder.mTvContent.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items with different type values go to separate recycling pools, even though they share
        // one layout.
        return list.get(position).type;
    }


    static class RiskViewHolder extends RecyclerView.ViewHolder {

        TextView mTvContent;
        final Drawable mDefaultBackground;
        final ColorStateList mDefaultTextColors;

        RiskViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself must be a TextView, or this cast throws ClassCastException.
            this.mTvContent = (TextView) itemView;
            // Recorded once when the holder is created, so onBindViewHolder can undo the degree-2
            // styling when the holder is reused.
            this.mDefaultBackground = mTvContent.getBackground();
            this.mDefaultTextColors = mTvContent.getTextColors();
        }
    }
}
