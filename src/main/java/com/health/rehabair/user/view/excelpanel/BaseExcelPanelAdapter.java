package com.health.rehabair.user.view.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Feeds an {@link ExcelPanel}: top items T (one per column, across), left items L (one per row,
 * down) and the cells M, held one list per column: majorData.get(column).get(row). Subclasses make
 * and bind the views as RecyclerView holders; the panel asks for them again on every setAllData.
 */
public abstract class BaseExcelPanelAdapter<T, L, M> {

    protected Context mContext;
    /**
     * The title of the top-left corner view; onCreateTopLeftView sets it.
     */
    protected TextView mTvTitle;

    private List<L> mLeftData;
    private List<T> mTopData;
    private List<List<M>> mMajorData;
    private ExcelPanel mPanel;

    public BaseExcelPanelAdapter(Context context) {
        mContext = context;
    }

    public void setAllData(List<L> leftData, List<T> topData, List<List<M>> majorData) {
        mLeftData = leftData;
        mTopData = topData;
        mMajorData = majorData;
        if (mPanel != null) {
            mPanel.notifyDataChanged();
        }
    }

    /**
     * The panel has no load-more header or footer; these keep callers of the paging panel working.
     */
    public void disableHeader() {
    }

    public void disableFooter() {
    }

    void setPanel(ExcelPanel panel) {
        mPanel = panel;
    }

    int getTopCount() {
        return mTopData == null ? 0 : mTopData.size();
    }

    int getLeftCount() {
        return mLeftData == null ? 0 : mLeftData.size();
    }

    public T getTopItem(int position) {
        return mTopData == null || position < 0 || position >= mTopData.size() ? null : mTopData.get(position);
    }

    public L getLeftItem(int position) {
        return mLeftData == null || position < 0 || position >= mLeftData.size() ? null : mLeftData.get(position);
    }

    /**
     * The cell in row verticalPosition (a left item) of column horizontalPosition (a top item), or
     * null outside the data.
     */
    public M getMajorItem(int verticalPosition, int horizontalPosition) {
        if (mMajorData == null || horizontalPosition < 0 || horizontalPosition >= mMajorData.size()) {
            return null;
        }
        List<M> column = mMajorData.get(horizontalPosition);
        return column == null || verticalPosition < 0 || verticalPosition >= column.size()
                ? null : column.get(verticalPosition);
    }

    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(RecyclerView.ViewHolder holder, int verticalPosition,
                                              int horizontalPosition);

    public abstract RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindTopViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract View onCreateTopLeftView();
}
