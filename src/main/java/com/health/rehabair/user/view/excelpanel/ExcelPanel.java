package com.health.rehabair.user.view.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A grid with a fixed header row and column: the adapter's top items across, its left items down,
 * a cell where they cross, and its top-left view in the corner. The cells and the left column
 * scroll up and down together; the cells and the header row scroll sideways together.
 */
public class ExcelPanel extends LinearLayout {

    private final LinearLayout mTopRow;
    private final LinearLayout mTop;
    private final LinearLayout mLeft;
    private final LinearLayout mMajor;
    private View mTopLeft;
    private BaseExcelPanelAdapter mAdapter;
    private final LinkedScrollView mMajorScroll;
    private final ScrollView mBody;
    private OnMoveListener mOnMoveListener;
    private boolean mQuiet;

    public ExcelPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinkedScrollView topScroll = new LinkedScrollView(context);
        LinkedScrollView majorScroll = mMajorScroll = new LinkedScrollView(context);
        topScroll.mPartner = majorScroll;
        majorScroll.mPartner = topScroll;

        mTopRow = new LinearLayout(context);
        mTop = new LinearLayout(context);
        topScroll.addView(mTop);
        mTopRow.addView(topScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mTopRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ScrollView body = mBody = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                moved(0, t - oldt);
            }
        };
        LinearLayout bodyRow = new LinearLayout(context);
        mLeft = new LinearLayout(context);
        mLeft.setOrientation(VERTICAL);
        mMajor = new LinearLayout(context);
        majorScroll.addView(mMajor);
        bodyRow.addView(mLeft);
        bodyRow.addView(majorScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        body.addView(bodyRow);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setAdapter(BaseExcelPanelAdapter adapter) {
        mAdapter = adapter;
        adapter.setPanel(this);
        notifyDataChanged();
    }

    /**
     * Told, when the user scrolls the cells, how far they moved on screen (the negated scroll step).
     */
    public interface OnMoveListener {
        void onMove(int x, int y);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        mOnMoveListener = listener;
    }

    /**
     * Scrolls the cells by the given step (not to a position), without telling the OnMoveListener.
     */
    public void fastScrollTo(int x, int y) {
        mQuiet = true;
        mMajorScroll.scrollBy(x, 0);
        mBody.scrollBy(0, y);
        mQuiet = false;
    }

    private void moved(int dx, int dy) {
        if (mOnMoveListener != null && !mQuiet && (dx != 0 || dy != 0)) {
            mOnMoveListener.onMove(-dx, -dy);
        }
    }

    /**
     * Makes every header and cell view again from the adapter's data.
     */
    @SuppressWarnings("unchecked")
    void notifyDataChanged() {
        mTop.removeAllViews();
        mLeft.removeAllViews();
        mMajor.removeAllViews();
        int cornerWidth = LayoutParams.WRAP_CONTENT;
        int cornerHeight = LayoutParams.WRAP_CONTENT;
        for (int x = 0; x < mAdapter.getTopCount(); x++) {
            RecyclerView.ViewHolder holder = mAdapter.onCreateTopViewHolder(mTop, 0);
            mAdapter.onBindTopViewHolder(holder, x);
            mTop.addView(holder.itemView);
            cornerHeight = holder.itemView.getLayoutParams().height;
        }
        for (int y = 0; y < mAdapter.getLeftCount(); y++) {
            RecyclerView.ViewHolder holder = mAdapter.onCreateLeftViewHolder(mLeft, 0);
            mAdapter.onBindLeftViewHolder(holder, y);
            mLeft.addView(holder.itemView);
            cornerWidth = holder.itemView.getLayoutParams().width;
        }
        for (int x = 0; x < mAdapter.getTopCount(); x++) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            for (int y = 0; y < mAdapter.getLeftCount(); y++) {
                RecyclerView.ViewHolder holder = mAdapter.onCreateCellViewHolder(column, 0);
                mAdapter.onBindCellViewHolder(holder, y, x);
                column.addView(holder.itemView);
            }
            mMajor.addView(column);
        }
        if (mTopLeft != null) {
            mTopRow.removeView(mTopLeft);
        }
        mTopLeft = mAdapter.onCreateTopLeftView();
        mTopRow.addView(mTopLeft, 0, new LayoutParams(cornerWidth, cornerHeight));
    }

    /**
     * A sideways scroller that keeps its partner at the same offset.
     */
    private class LinkedScrollView extends HorizontalScrollView {
        LinkedScrollView mPartner;

        LinkedScrollView(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mPartner.getScrollX() != l) {
                mPartner.scrollTo(l, 0);
            }
            if (this == mMajorScroll) {
                moved(l - oldl, 0);
            }
        }
    }
}
