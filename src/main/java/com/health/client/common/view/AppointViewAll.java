/*
 * A RelativeLayout that stores one OnMoveListener, which takes an x and y position, and keeps the
 * context given to its attribute-set constructor.
 */
package com.health.client.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AppointViewAll extends RelativeLayout {
    private OnMoveListener mOnMoveListener;
    private int lastX;
    private int lastY;

    public interface OnMoveListener {
        public void move(int x, int y);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        mOnMoveListener = listener;
    }

    private Context mContext;

    public AppointViewAll(Context context) {
        super(context);
    }

    public AppointViewAll(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor records the context; the single-argument one leaves mContext null.
        mContext = context;
    }
}
