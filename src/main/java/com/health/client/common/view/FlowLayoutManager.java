/*
 * Lays out RecyclerView items left to right in rows, starting a new row when the next item's width
 * including margins no longer fits, and scrolls them vertically. Every laid-out item's rectangle
 * is cached in mItemRects by adapter position, in content coordinates (screen top plus
 * mVerticalOffset). This lets scrolling back up re-place items without redoing row breaks.
 * onLayoutChildren resets the state and fills from the top. scrollVerticallyBy clamps the distance
 * and lets fill recycle and add children; it then moves mVerticalOffset and all children by the
 * distance fill returns.
 */
package com.health.client.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：Item按行依次排列，当前行放不下时换行
 */
public class FlowLayoutManager extends FullyLinearLayoutManager {

    /**
     * 存储所有Item的几何信息,所有Item的顶部，底部，左边，右边
     */
    private SparseArray<Rect> mItemRects;

    /**
     * 竖直方向上偏移量
     */
    private int mVerticalOffset;

    /**
     * 第一个显示的数据索引
     */
    private int mFirstVisiPos;

    /**
     * 最后一个显示的数据索引
     */
    private int mLastVisiPos;


    public FlowLayoutManager(Context context) {
        super(context);
        // Auto-measure lets the RecyclerView size itself from this layout pass, for example with a
        // wrap_content height.
        setAutoMeasureEnabled(true);
        mItemRects = new SparseArray<>();
    }

    /**
     * 子View默认使用WRAP_CONTENT的LayoutParams
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 初始布局及数据变化后重新布局
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //如果没有item，直接返回
        if (getItemCount() == 0) {
            // With an empty adapter, any children still attached are scrapped so none stay on
            // screen.
            detachAndScrapAttachedViews(recycler);
            return;
        }
        // 跳过preLayout
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        //开始布局之前
        detachAndScrapAttachedViews(recycler);
        //初始化各个标志
        mVerticalOffset = 0;
        mFirstVisiPos = 0;
        // fill overwrites this with the last adapter index before laying anything out.
        mLastVisiPos = getItemCount();
        //调用布局方法
        fill(recycler, state);
    }

    /**
     * 初始填充，不带滑动偏移
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With dy of 0 nothing is recycled, and the downward branch places items starting at
        // mFirstVisiPos.
        fill(recycler, state, 0);
    }


    /**
     * 回收越界的子View并填充新的子View，dy为上下滑动距离，返回修正后的dy
     */
    private int fill(RecyclerView.Recycler recycler, RecyclerView.State state, int dy) {

        //回收越界的子View
        int minTopBound = getPaddingTop();
        if (getChildCount() > 0) {
            // Walks children from last to first so removals don't shift indices not yet visited. A
            // child is dropped when its edge, moved by dy, passes the padded top (dy > 0) or the
            // padded bottom (dy < 0).
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View itemView = getChildAt(i);
                if (dy > 0) {// dy正在上滑
                    if (getDecoratedBottom(itemView) - dy < minTopBound) {
                        removeAndRecycleView(itemView, recycler);
                        mFirstVisiPos++;
                    }
                } else if (dy < 0) {
                    if (getDecoratedTop(itemView) - dy > getHeight() - getPaddingBottom()) {
                        removeAndRecycleView(itemView, recycler);
                        mLastVisiPos--;
                    }
                }
            }
        }

        int leftOffset = getPaddingLeft();
        // Upward filling reuses cached rectangles only, so it relies on every position above the
        // first child having been laid out by an earlier downward pass.
        if (dy < 0) {
            int firstChildPos = 0;
            int lastChildPos = getItemCount() - 1;
            mFirstVisiPos = 0;
            //自底部向上填充，使用缓存的Item位置
            firstChildPos = (getChildCount() > 0) ? getPosition(getChildAt(0)) - 1 : lastChildPos;

            // Example: a cached bottom of 100 with mVerticalOffset 300 and dy -50 gives 100 - 300
            // + 50 = -150, which is above the top padding. The loop stops there and mFirstVisiPos
            // becomes i + 1.
            for (int i = firstChildPos; i >= mFirstVisiPos; i--) {
                Rect rect = mItemRects.get(i);
                if (rect.bottom - mVerticalOffset - dy < getPaddingTop()) {
                    mFirstVisiPos = i + 1;
                    break;
                } else {
                    View itemView = recycler.getViewForPosition(i);
                    // Inserting at index 0 keeps the child order equal to adapter order, which the
                    // getChildAt(0) and last-child lookups depend on.
                    addView(itemView, 0);
                    measureChildWithMargins(itemView, 0, 0);
                    layoutDecoratedWithMargins(itemView, rect.left, rect.top - mVerticalOffset, rect.right, rect.bottom - mVerticalOffset);
                }
            }
        } else {
            //自顶部向下填充
            int currentPos = mFirstVisiPos;
            mLastVisiPos = getItemCount() - 1;
            int currentTopBound = minTopBound;
            int currentHeightBound;

            //从当前最后一个View之后继续填充
            if (getChildCount() > 0) {
                View lastView = getChildAt(getChildCount() - 1);
                currentPos = getPosition(lastView) + 1;
                // Filling resumes on the last child's row, using its stored top and right edge
                // (margins included) and the tallest attached item of that row as the row state.
                Rect lastRect = mItemRects.get(currentPos - 1);
                currentTopBound = lastRect.top - mVerticalOffset;
                leftOffset = lastRect.right;
                currentHeightBound = 0;
                // Scans back from the last child while items share the last row's cached top,
                // taking the tallest as the current row height.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    Rect rowRect = mItemRects.get(getPosition(getChildAt(i)));
                    if (rowRect.top != lastRect.top) {
                        break;
                    }
                    currentHeightBound = Math.max(currentHeightBound, rowRect.height());
                }
            } else {
                currentHeightBound = 0;
            }
            // The loop ends once a recycled overflow item sets mLastVisiPos to currentPos - 1.
            for (; currentPos <= mLastVisiPos; currentPos++) {
                View itemView = recycler.getViewForPosition(currentPos);
                addView(itemView);
                measureChildWithMargins(itemView, 0, 0);
                //如果填不下，换行
                if (getDecoratedMeasurementHorizontal(itemView) + leftOffset <= getHorizontalSpace()) {
                    // 1.放到当前行同时不换行
                    layoutDecoratedWithMargins(itemView, leftOffset, currentTopBound, leftOffset + getDecoratedMeasurementHorizontal(itemView), currentTopBound + getDecoratedMeasurementVertical(itemView));
                    // mVerticalOffset is added so the cached rectangle stays valid after later
                    // scrolls change the offset.
                    Rect rect = new Rect(leftOffset, currentTopBound + mVerticalOffset, leftOffset + getDecoratedMeasurementHorizontal(itemView), currentTopBound + getDecoratedMeasurementVertical(itemView) + mVerticalOffset);
                    mItemRects.put(currentPos, rect);

                    leftOffset = leftOffset + getDecoratedMeasurementHorizontal(itemView);
                    currentHeightBound = Math.max(currentHeightBound, getDecoratedMeasurementVertical(itemView));
                } else {
                    // 2.另起一行
                    leftOffset = getPaddingLeft();
                    // The new row starts directly below the tallest item of the previous row.
                    currentTopBound += currentHeightBound;
                    // Example: height 800, no bottom padding, dy 0 and a new row top of 820. Since
                    // 820 > 800, the item is recycled and the fill stops.
                    if (currentTopBound - dy > getHeight() - getPaddingBottom()) {
                        // 3.超出可见区域，直接回收item
                        removeAndRecycleView(itemView, recycler);
                        mLastVisiPos = currentPos - 1;
                        currentHeightBound = 0;
                    } else {
                        // 4.放到下一行
                        layoutDecoratedWithMargins(itemView, leftOffset, currentTopBound, leftOffset + getDecoratedMeasurementHorizontal(itemView), currentTopBound + getDecoratedMeasurementVertical(itemView));
                        Rect rect = new Rect(leftOffset, currentTopBound + mVerticalOffset, leftOffset + getDecoratedMeasurementHorizontal(itemView), currentTopBound + getDecoratedMeasurementVertical(itemView) + mVerticalOffset);
                        mItemRects.put(currentPos, rect);
                        leftOffset = leftOffset + getDecoratedMeasurementHorizontal(itemView);
                        // The new row's height starts from this first item alone.
                        currentHeightBound = Math.max(0, getDecoratedMeasurementVertical(itemView));
                    }
                }
            }

            //以最后一个View的bottom作为滑动边界，修正dy
            View lastChildView = getChildAt(getChildCount() - 1);
            // When the final adapter item is attached and space remains below it, dy is reduced by
            // that gap; e.g. dy 40 with a gap of 10 returns 30.
            if (getPosition(lastChildView) == getItemCount() - 1) {
                int gap = getHeight() - getPaddingBottom() - getDecoratedBottom(lastChildView);
                if (gap > 0) {
                    dy -= gap;
                }
            }
        }
        // Logs the child count, scrap size, corrected dy and offset on every fill.
        Log.d("TAG", "count= [" + getChildCount() + "],"
                + "[recycler.getScrapList().size():" + recycler.getScrapList().size()
                + ", dy:" + dy + ",  mVerticalOffset" + mVerticalOffset + ", ");
        return dy;
    }


    /**
     * 竖直方向，跟随手指滑动，手指向上滑动，dy正值；向下滑动，dy负值
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }

        // Keeps the offset from going below 0; e.g. offset 20 with dy -50 becomes -20.
        if (mVerticalOffset + dy < 0) {
            dy = -mVerticalOffset;
        } else if (dy > 0) {
            View lastChildView = getChildAt(getChildCount() - 1);
            //最后一个View已显示时，限制向上滑动的距离
            if (getPosition(lastChildView) == getItemCount() - 1) {
                // gap is the space between the last item's bottom and the padded bottom edge; a
                // negative gap means the item still extends below it.
                int gap = getHeight() - getPaddingBottom() - getDecoratedBottom(lastChildView);
                if (gap > 0) {
                    dy = -gap;
                } else if (gap == 0) {
                    dy = 0;
                } else {
                    // Example: the last item ends 30 px below the edge (gap -30) and dy is 50, so
                    // the scroll is limited to 30.
                    dy = Math.min(dy, -gap);
                }
            }
        }

        // fill runs before the offset changes because its bound checks combine the old
        // mVerticalOffset with dy.
        dy = fill(recycler, state, dy);

        mVerticalOffset += dy;

        // Children move opposite to dy; a positive dy (finger moving up) shifts content up.
        offsetChildrenVertical(-dy);
        return dy;
    }

    //-----------------辅助方法------------------------
    //获得某个ItemView的宽度，包含它的位置的margin
    public int getDecoratedMeasurementHorizontal(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                view.getLayoutParams();
        // Decorated width plus left and right margins, the horizontal step used when placing items
        // in a row.
        return getDecoratedMeasuredWidth(view) + params.leftMargin
                + params.rightMargin;
    }

    //获得某个ItemView的高度，包含它的位置的margin
    public int getDecoratedMeasurementVertical(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                view.getLayoutParams();
        // Decorated height plus top and bottom margins; the tallest such value in a row sets that
        // row's height.
        return getDecoratedMeasuredHeight(view) + params.topMargin
                + params.bottomMargin;
    }

    //获得RecyclerView的可显示高度  = 总高度 - padding - padding
    public int getVerticalSpace() {
        // Height of the area inside the top and bottom padding.
        return getHeight() - getPaddingTop() - getPaddingBottom();

    }

    //获得RecyclerView的可显示宽度  = 总宽度 - padding - padding
    public int getHorizontalSpace() {
        // Width of the area inside the left and right padding, which row wrapping compares
        // against.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public boolean canScrollVertically() {
        // Always true, so the RecyclerView forwards every vertical scroll to scrollVerticallyBy.
        return true;
    }
}
