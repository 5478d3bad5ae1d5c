package com.health.client.common.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * For grids inside scrolling containers: the RecyclerView takes the full height of its rows,
 * as the support library's auto-measure (on by default here) measures every row.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
