package com.health.client.common.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * For lists inside scrolling containers: the RecyclerView takes the full height of its rows,
 * as the support library's auto-measure (on by default here) measures every row.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
