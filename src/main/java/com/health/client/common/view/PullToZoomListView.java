/*
 * While the list sits at its top and is pulled down, the header ImageView grows by having its
 * layout height rewritten; on release it animates back to its rest height over 300 ms. The list is
 * its own scroll listener and passes each event on to the outside listener and the
 * OnRefreshOrMoreListener. mRefreshing is set when a release passes the threshold. Until the
 * shrink ends, it hands touches back to the plain ListView. Without setHeaderImage the view acts
 * as an ordinary ListView.
 */
package com.health.client.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image stretches when the list is pulled down at its top. Released
 * after a pull of more than REFRESH_DISTANCE it tells the listener refreshing(), and once the
 * image has shrunk back, refreshFinished(). Each scroll is also passed on as pullScroll.
 */
public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {
    private static final float REFRESH_DISTANCE_DP = 60;
    private ImageView mHeaderImage;
    /**
     * Rest height of the header, 0 until it is read from the laid-out image on the first move.
     */
    private int mHeaderHeight;
    /**
     * Y of the previous event; -1 means nothing has been tracked since the last release.
     */
    private float mLastY = -1;
    private boolean mRefreshing;
    private OnScrollListener mOnScrollListener;
    private OnRefreshOrMoreListener mOnRefreshOrMoreListener;

    public interface OnRefreshOrMoreListener {
        void pullScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void refreshFinished();

        void refreshing();
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overridden setOnScrollListener only stores its argument, so the list registers
        // itself through super to keep getting scroll events.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnRefreshOrMoreListener(OnRefreshOrMoreListener l) {
        mOnRefreshOrMoreListener = l;
    }

    public void setHeaderImage(ImageView imageView) {
        mHeaderImage = imageView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mOnRefreshOrMoreListener != null) {
            mOnRefreshOrMoreListener.pullScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderImage == null || mRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no tracked down starts from its own position, so its first step is
                // 0.
                if (mLastY < 0) {
                    mLastY = ev.getY();
                }
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // True only when row 0 is shown and its top is not above the list's top, so
                // stretching never starts mid-list.
                boolean atTop = getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
                ViewGroup.LayoutParams lp = mHeaderImage.getLayoutParams();
                if (mHeaderHeight == 0) {
                    mHeaderHeight = mHeaderImage.getHeight();
                }
                // Pulling down grows the header, and moving up shrinks it while it is taller than
                // rest; returning true keeps the list from scrolling meanwhile.
                if (atTop && mHeaderHeight > 0 && (dy > 0 || mHeaderImage.getHeight() > mHeaderHeight)) {
                    // The header grows by half the finger's travel, so 40 px down adds 20 px, and
                    // it never drops below rest height.
                    lp.height = Math.max(mHeaderHeight, mHeaderImage.getHeight() + (int) (dy / 2));
                    mHeaderImage.setLayoutParams(lp);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mHeaderHeight > 0 && mHeaderImage.getHeight() > mHeaderHeight) {
                    release();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        int pulled = mHeaderImage.getHeight() - mHeaderHeight;
        // The threshold is 60 dp in pixels, e.g. 180 px at density 3. With no listener set, the
        // header shrinks back without a refresh.
        if (pulled > REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density && mOnRefreshOrMoreListener != null) {
            mRefreshing = true;
            mOnRefreshOrMoreListener.refreshing();
        }
        ValueAnimator animator = ValueAnimator.ofInt(mHeaderImage.getHeight(), mHeaderHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = mHeaderImage.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                mHeaderImage.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // refreshFinished fires only after a release that called refreshing; the flag is
                // cleared first so touches can stretch the header again.
                if (mRefreshing) {
                    mRefreshing = false;
                    mOnRefreshOrMoreListener.refreshFinished();
                }
            }
        });
        animator.start();
    }
}
