/*
 * A scroll listener that detaches itself from its RecyclerView once scrolling turns idle, so each
 * attachment lasts only until the next idle state.
 */
package com.health.client.common.archive.acography;

import android.support.v7.widget.RecyclerView;

public class MyOnScrollListener  extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.removeOnScrollListener(this);
        }
    }
}
