/*
 * Shows a mixed list of heading rows and selectable value rows for a pop-up picker, built from
 * DeptDoctorItem entries. Each item's type field picks the row kind through getItemViewType and
 * onCreateViewHolder, and its value field is the text shown. Tapping a value row marks that row as
 * checked and reports its position to the registered listener.
 */
package com.health.rehabair.user.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.health.rehabair.user.R;
import com.health.rehabair.user.item.DeptDoctorItem;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * DeptDoctorItem.type values. onCreateViewHolder returns null for any value other than these
     * two.
     */
    public final static int TYPE_TITLE = 0;
    public final static int TYPE_VALUE = 1;


    private final LayoutInflater mLayoutInflater;
    /**
     * Must be set with setOnItemClickListener before any value row is tapped, because the click
     * handler calls it without a null check.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<DeptDoctorItem> list;

    public interface OnRecyclerViewItemClickListener {
        void onTitleItemClick(int position);
    }

    public TitleAdapter(Context context, List<DeptDoctorItem> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(mLayoutInflater.inflate(R.layout.popwindow_title_select_title_item, parent, false));
        } else if (viewType == TYPE_VALUE) {
            return new ValueViewHolder(mLayoutInflater.inflate(R.layout.popwindow_title_select_item, parent, false));
        } else {
            return null;
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTvTitle.setText(list.get(position).value);
        } else if (holder instanceof ValueViewHolder) {
            ((ValueViewHolder) holder).mTvValue.setText(list.get(position).value);
            ((ValueViewHolder) holder).mTvValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ValueViewHolder) holder).mTvValue.setBackgroundResource(R.drawable.window_appoint_item_checked);
                    ((ValueViewHolder) holder).mTvValue.setTextColor(Color.WHITE);
                    mOnItemClickListener.onTitleItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is used directly as the view type, so it must match TYPE_TITLE or
        // TYPE_VALUE.
        return list.get(position).type;
    }


    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        TitleViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    static class ValueViewHolder extends RecyclerView.ViewHolder {
        TextView mTvValue;

        ValueViewHolder(View itemView) {
            super(itemView);
            mTvValue = (TextView) itemView.findViewById(R.id.tv_value);
        }
    }

}
