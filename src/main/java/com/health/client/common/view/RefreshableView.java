/*
 * A vertical LinearLayout that puts an inflated header above its content child, hidden by a
 * negative top margin. Touch interception turns a downward move past the touch slop into a drag,
 * but only while the content (a ListView or ScrollView) is at its top. doMovement moves the header
 * by half the finger distance and flips the arrow between the drop and release states. On release,
 * a header pulled past margin 0 triggers refresh, which parks it fully shown and calls
 * RefreshListener; otherwise it slides back. Scroller animations reach the header through
 * computeScroll, and callers end a refresh with finishRefresh.
 */
package com.health.client.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.health.client.common.R;

/**
 * 支持拉动刷新的view容器
 *
 */
@SuppressLint("InflateParams")
public class RefreshableView extends LinearLayout {

    /**
     * Arrow and title states kept in mState; whether a refresh is running is tracked separately in
     * mIsRefreshing.
     */
    private static final int NONE = 1;
    private static final int DROP_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    private View mRefreshView;
    private View mRefreshProgress;
    private View mRefreshImage;
    private TextView mTitle;
    private int mState = NONE;
    private int mLastY;
    /**
     * Float copy of the header margin, so half-speed moves of one pixel add 0.5 each instead of
     * being lost to int truncation.
     */
    private float mTopMargin;
    private Scroller mScroller;
    /**
     * Negative header height: the hidden position and the lowest margin the header may take.
     */
    private int mRefreshTargetTop;
    private RefreshListener mRefreshListener;
    private PullListener mPullListener;
    /**
     * Set by refresh only when a RefreshListener is registered, and always by both startRefresh
     * overloads; cleared by finishRefresh.
     */
    private boolean mIsRefreshing;

    private String mDropRefresh;
    private String mReleaseRefresh;
    private String mDoingRefresh;

    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    private boolean mRefreshEnabled;
    private int mTouchSlop;
    private boolean mIsDragging;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);
        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);
        mRefreshEnabled = true;
        mIsDragging = false;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDropRefresh = context.getString(R.string.str_refresh_down);
        mReleaseRefresh = context.getString(R.string.str_refresh_up);
        mDoingRefresh = context.getString(R.string.str_refresh_doing);
        final Resources resources = getResources();
        // For example, a bar height of 60 px gives -60, so a margin of -60 hides the 60 px header
        // completely.
        mRefreshTargetTop = -resources.getDimensionPixelSize(R.dimen.update_bar_height);
        mScroller = new Scroller(context);
        mRefreshView = LayoutInflater.from(context).inflate(R.layout.item_refresh, null);
        mRefreshProgress = mRefreshView.findViewById(R.id.update_bar_progress);
        mRefreshImage = mRefreshView.findViewById(R.id.update_bar_refresh_image);
        mTitle = (TextView) mRefreshView.findViewById(R.id.update_title);
        mTitle.setText(mDropRefresh);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, -mRefreshTargetTop);
        lp.topMargin = mRefreshTargetTop;
        mTopMargin = lp.topMargin;
        lp.gravity = Gravity.CENTER;
        // No children exist yet during construction, so the header becomes child 0 and the content
        // inflated from XML becomes child 1, which canScroll and startRefresh read.
        addView(mRefreshView, lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen Y stays comparable while the header shifts the layout under the finger.
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a real drag ends in refresh or reset; a plain tap does neither.
                if (mIsDragging) {
                    fling();
                    mIsDragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive means the finger moved down since the last recorded Y.
                final int change = y - mLastY;
                if (!mIsRefreshing) {
                    if (mIsDragging) {
                        doMovement(change);
                        mLastY = y;
                    } else if (change > mTouchSlop && canScroll()) {
                        mLastY = y;
                        mIsDragging = true;
                        doMovement(change);
                    }
                } else {
                    // During a refresh, moving down pulls the header further only while its margin
                    // is below 0. Moving up pushes it back until it is hidden; otherwise the event
                    // is not consumed.
                    LayoutParams refreshLayout = (LayoutParams) mRefreshView.getLayoutParams();
                    mLastY = y;
                    if (change > 0) {
                        if (canScroll()) {
                            if (refreshLayout.topMargin < 0) {
                                doMovement(change);
                            }
                            return true;
                        }
                    } else {
                        if (refreshLayout.topMargin > mRefreshTargetTop) {
                            doMovement(change);
                            return true;
                        }
                    }
                    return false;
                }
            default:
                break;
        }
        return true;
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mRefreshEnabled) {
            return false;
        }
        int action = event.getAction();
        // Once dragging, every move is intercepted so the content child stops scrolling.
        if (action == MotionEvent.ACTION_MOVE && mIsDragging) {
            return true;
        }
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                final int change = y - mLastY;
                final int touchSlop = mTouchSlop;
                if (!mIsRefreshing) {
                    if (change > touchSlop) {
                        if (canScroll()) {
                            mLastY = y;
                            mIsDragging = true;
                            doMovement(change);
                            return true;
                        }
                    }
                } else if (Math.abs(change) > touchSlop) {
                    LayoutParams refreshLayout = (LayoutParams) mRefreshView.getLayoutParams();
                    mLastY = y;
                    if (change > 0) {
                        if (canScroll()) {
                            if (refreshLayout.topMargin < 0) {
                                doMovement(change);
                            }
                            return true;
                        }
                    } else {
                        if (refreshLayout.topMargin > mRefreshTargetTop) {
                            doMovement(change);
                            return true;
                        }
                    }
                    return false;
                }
            default:
                break;
        }
        // Down and up events are intercepted only if a drag is already in progress.
        return mIsDragging;
    }

    private void fling() {
        if (mRefreshView != null) {
            if (mRefreshView.getVisibility() == View.VISIBLE) {
                LayoutParams refreshingLayout = (LayoutParams) mRefreshView.getLayoutParams();
                // For example, a 60 px header starts at -60; a 130 px pull adds 65 and gives +5,
                // so releasing refreshes.
                if (refreshingLayout.topMargin > 0) {
                    refresh();
                } else {
                    returnInitState();
                }
            }
        }
    }

    private void returnInitState() {
        int topMargin = ((LayoutParams) mRefreshView.getLayoutParams()).topMargin;
        mState = NONE;
        mRefreshImage.clearAnimation();
        // For example, a margin of -20 with target -60 scrolls by -40 back to hidden.
        mScroller.startScroll(0, topMargin, 0, mRefreshTargetTop - topMargin);
        invalidate();
    }

    public void refresh() {
        int topMargin = ((LayoutParams) mRefreshView.getLayoutParams()).topMargin;
        mRefreshProgress.setVisibility(View.VISIBLE);
        mRefreshImage.setVisibility(View.GONE);
        mState = REFRESHING;
        mRefreshImage.clearAnimation();
        mTitle.setText(mDoingRefresh);
        // Animates to margin 0, where the header is exactly fully shown.
        mScroller.startScroll(0, topMargin, 0, 0 - topMargin);
        invalidate();
        // Without a listener mIsRefreshing stays false, so later drags are handled as if no
        // refresh were running.
        if (null != mRefreshListener) {
            mRefreshListener.onDoRefresh(this);
            mIsRefreshing = true;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int curY = mScroller.getCurrY();
            LayoutParams refreshLayout = (LayoutParams) mRefreshView.getLayoutParams();
            // Clamped so the animation never pushes the header above hidden. mTopMargin is synced
            // so the next drag starts from the animated position, and postInvalidate keeps
            // computeScroll running until the scroller finishes.
            refreshLayout.topMargin = Math.max(curY, mRefreshTargetTop);
            mTopMargin = refreshLayout.topMargin;
            mRefreshView.setLayoutParams(refreshLayout);
            postInvalidate();
        }
    }

    private void doMovement(int change) {
        if (mPullListener != null) {
            mPullListener.onPull(this, change);
        }
        LayoutParams layoutParams = (LayoutParams) mRefreshView.getLayoutParams();
        // Half-rate movement gives the pull its resistance: 40 px of finger travel moves the
        // header 20 px.
        mTopMargin += change * 0.5f;
        int topMargin = (int) mTopMargin;
        final int old = layoutParams.topMargin;
        if (mIsRefreshing) {
            // While refreshing, the header cannot go below margin 0, and the accumulator is capped
            // too so an upward move responds at once.
            int showTop = Math.min(0, topMargin);
            mTopMargin = Math.min(0f, mTopMargin);
            layoutParams.topMargin = Math.max(mRefreshTargetTop, showTop);
        } else {
            layoutParams.topMargin = Math.max(mRefreshTargetTop, topMargin);
        }
        if (old != layoutParams.topMargin) {
            mRefreshView.setLayoutParams(layoutParams);
            // Reaching the hidden position ends the drag and resets the accumulator, e.g. -80 back
            // to -60, so no extra upward travel builds up.
            if (layoutParams.topMargin == mRefreshTargetTop) {
                mIsDragging = false;
                mTopMargin = layoutParams.topMargin;
            }
        }
        if (mIsRefreshing) {
            mTitle.setText(mDoingRefresh);
        } else {
            if (layoutParams.topMargin > 0) {
                // The flip runs only when the state changes into release, not on every move while
                // the header stays past 0.
                if (mState != RELEASE_TO_REFRESH) {
                    mState = RELEASE_TO_REFRESH;
                    mRefreshImage.clearAnimation();
                    mRefreshImage.startAnimation(mFlipAnimation);
                }
                mTitle.setText(mReleaseRefresh);
            } else {
                // The reverse flip runs only when leaving the release state; from NONE just the
                // drop text is set.
                if (mState == RELEASE_TO_REFRESH) {
                    mState = DROP_TO_REFRESH;
                    mRefreshImage.clearAnimation();
                    mRefreshImage.startAnimation(mReverseFlipAnimation);
                }
                mTitle.setText(mDropRefresh);
            }
        }
    }

    public void setRefreshEnabled(boolean refreshable) {
        mRefreshEnabled = refreshable;
    }

    public void setPullListener(PullListener pullListener) {
        mPullListener = pullListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * fling ignores a hidden header, so releasing a drag then neither refreshes nor resets.
     */
    public void setRefreshViewVisible(boolean refreshable) {
        if (mRefreshView != null) {
            if (refreshable) {
                mRefreshView.setVisibility(View.VISIBLE);
            } else {
                mRefreshView.setVisibility(View.GONE);
            }
        }
    }

    public void startRefresh(boolean refresh) {
        if (refresh) {
            startRefresh();
        } else {
            // Shows the refreshing state without moving the header or the content, and without
            // calling RefreshListener.
            mRefreshProgress.setVisibility(View.VISIBLE);
            mRefreshImage.setVisibility(View.GONE);
            mState = REFRESHING;
            mRefreshImage.clearAnimation();
            mTitle.setText(mDoingRefresh);
            mIsRefreshing = true;
        }
    }

    public void startRefresh() {
        // Scrolls the content to its top first, then animates the header to fully shown;
        // RefreshListener is not called.
        if (getChildCount() > 1) {
            final View child = getChildAt(1);
            if (child instanceof ListView) {
                ListView listView = (ListView) child;
                if (listView.getChildCount() > 0) {
                    listView.setSelection(0);
                }
            } else if (child instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) child;
                scrollView.scrollTo(0, 0);
            }
        }
        int topMargin = ((LayoutParams) mRefreshView.getLayoutParams()).topMargin;
        mRefreshProgress.setVisibility(View.VISIBLE);
        mRefreshImage.setVisibility(View.GONE);
        mState = REFRESHING;
        mRefreshImage.clearAnimation();
        mTitle.setText(mDoingRefresh);
        mScroller.startScroll(0, topMargin, 0, 0 - topMargin);
        invalidate();
        mIsRefreshing = true;
    }

    public void finishRefresh() {
        int topMargin = ((LayoutParams) mRefreshView.getLayoutParams()).topMargin;
        // Restores the arrow, slides the header back to hidden and then notifies
        // PullListener.onReset.
        mRefreshProgress.setVisibility(View.GONE);
        mRefreshImage.setVisibility(View.VISIBLE);
        mState = NONE;
        mRefreshImage.clearAnimation();
        mScroller.startScroll(0, topMargin, 0, mRefreshTargetTop - topMargin);
        invalidate();
        mIsRefreshing = false;
        if (mPullListener != null) {
            mPullListener.onReset(this);
        }
    }

    /*
     * 判断是否滚动到顶部
     */
    private boolean canScroll() {
        // A ListView counts as at top when its first visible position is 0 and its first child's
        // top is within 3 px of the list padding; an empty list counts as at top. Without a
        // ListView or ScrollView as second child this returns false, so pulling never starts.
        if (getChildCount() > 1) {
            final View child = getChildAt(1);
            if (child instanceof ListView) {
                ListView listView = (ListView) child;
                if (listView.getChildCount() > 0) {
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    View childAt = listView.getChildAt(0);
                    return (Math.abs(childAt.getTop() - listView.getListPaddingTop()) < 3) &&
                            firstVisiblePosition == 0;
                } else {
                    return true;
                }
            } else if (child instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) child;
                return scrollView.getScrollY() == 0;
            }
        }
        return false;
    }

    /**
     * 拉动刷新事件监听器
     *
     */
    public interface RefreshListener {

        /**
         * 开始刷新时触发
         */
        void onDoRefresh(RefreshableView refreshableView);

    }

    /**
     * 拉动事件监听器
     *
     */
    public interface PullListener {

        /**
         * 拉动时触发
         */
        void onPull(RefreshableView refreshableView, int dy);

        /**
         * 重设view位置时触发
         */
        void onReset(RefreshableView refreshableView);

    }
}
