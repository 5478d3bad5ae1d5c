/*
 * Plain RecyclerView.ViewHolder subclass that passes the item view straight to the superclass
 * constructor.
 */
package com.health.client.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 基类ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
