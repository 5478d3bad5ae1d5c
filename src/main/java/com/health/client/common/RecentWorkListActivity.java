/*
 * Shows a patient's future appointments as a paged list, grouped under day headers. onCreate asks
 * the appointment manager for the first page, and each reply arrives through the message receiver.
 * The receiver compares the reply's request id with mMoreRequestId to choose its path: it either
 * rebuilds the whole list from the manager's stored bookings (updateList) or appends one further
 * page (onMoreBookInfos). Scrolling onto a trailing "more" row requests the next page, using
 * mLastId as the cursor, and pull-to-refresh requests the first page again. All paths share
 * mItems, oldDay, newDay and mState, and a non-zero mState blocks new requests until a reply
 * resets it.
 */
package com.health.client.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.TimeItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.MainTimeView;
import com.health.client.common.view.MainWorkView;
import com.health.client.common.view.RefreshableView;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.common.ListRes;

import java.util.ArrayList;
import java.util.List;

public class RecentWorkListActivity extends BaseListActivity implements RefreshableView.RefreshListener {
    /**
     * Row types, returned by getItemViewType, so each must stay below listViewTypeCount for the
     * adapter's view recycling.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_WORK = 1;
    public static final int TYPE_MORE = 2;
    private final int listViewTypeCount = 3;
    private Adapter mAdapter;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list);
        initTitle("将来作业");
        initViews();

        userId = getIntent().getStringExtra("patient_id");
        // An empty first argument asks for the first page; later pages pass the last loaded id
        // instead.
        BaseEngine.singleton().getAppointMgrNew().requestAppointInfoFutureUserShow("", userId);
    }

    private void initViews() {
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onRegisterMsgReceiver() {
        this.registerMsgReceiver(CommonAPI.API_APPOINT_USER_FUTURE_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                // State is reset to 0 before the result is checked, so after any reply, even an
                // error, onScroll and onDoRefresh can send requests again.
                setState(0, false, false);
                boolean more = false;
                int requestId = data.getInt("requestId", 0);
                // While mMoreRequestId is still 0, no page request has been sent, so every reply
                // is handled as a first-page or refresh result.
                boolean bMoreRequest = (mMoreRequestId != 0 && mMoreRequestId == requestId);
                if (BaseActivity.isMsgOK(msg)) {
                    List<AppointInfo> xList = null;
                    if (bMoreRequest) {
                        ListRes<AppointInfo> list = (ListRes<AppointInfo>) msg.obj;
                        if (null != list) {
                            xList = list.getList();
                        }
                        // A page counts as possibly followed by more when it is at least as long
                        // as the requested count: with count 20, 20 rows add the "more" row and 13
                        // rows do not.
                        int count = data.getInt("count", 0);
                        if (null != xList && xList.size() >= count) {
                            more = true;
                        }
                    }

                    if (bMoreRequest) {
                        onMoreBookInfos(xList, more);
                    } else {
                        // First-page and refresh replies ignore msg.obj and read the list the
                        // manager keeps.
                        updateList();
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(RecentWorkListActivity.this, msg);
                }
            }
        });
    }

    private void updateList() {
        List<AppointInfo> oList = BaseEngine.singleton().getAppointMgrNew().getMyFutureBookingList();
        List<BaseItem> newList = new ArrayList<BaseItem>();
        boolean more = false;
        // Resetting the previous day makes the first appointment always get a header.
        oldDay = "";
        if (null != oList && oList.size() > 0) {
            // The last appointment's id becomes the cursor that onMore sends for the next page.
            String lastId = oList.get(oList.size() - 1).getId();
            mLastId = Long.parseLong(lastId);
            // Here 20 is treated as the first page's size: a full page of 20 adds the "more" row.
            if (oList.size() >= 20) {
                more = true;
            }
            for (AppointInfo data : oList) {
                {

                    newDay = data.getDay();

                    // A header is inserted only when the day changes: days A, A, B give Time(A),
                    // Work, Work, Time(B), Work.
                    if (!oldDay.equals(newDay)) {
                        TimeItem item = new TimeItem(data.getDay(), 0);
                        newList.add(item);
                    }
                    // 记录上一条的日期
                    oldDay = data.getDay();
                    RehabPlanItem item = new RehabPlanItem(data, newDay, 0, 1);
                    newList.add(item);
                }
            }
        }
        if (newList.size() > 0 && more) {
            newList.add(mMoreItem);
        }

        mItems = newList;
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (null != mItems && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }

    /**
     * Kept as fields so an appended page continues the grouping; if it starts on the day the last
     * page ended with, no repeated header is added.
     */
    String oldDay = "";
    String newDay = "";

    private void onMoreBookInfos(List<AppointInfo> list, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                // The placeholder is searched from the end and only the first one found is
                // removed, so the new rows follow the real last row.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.type == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (list != null && list.size() > 0) {
            try {
                // If the id does not parse, mLastId keeps its previous value and the rows are
                // still appended.
                String last = list.get(list.size() - 1).getId();
                mLastId = Long.parseLong(last);
            } catch (Exception e) {

            }

            for (int i = 0; i < list.size(); i++) {
                AppointInfo w = list.get(i);
                if (w != null) {

                    newDay = w.getDay();
                    if (!oldDay.equals(newDay)) {
                        TimeItem item = new TimeItem(newDay, 0);
                        mItems.add(item);
                    }
                    oldDay = w.getDay();

                    RehabPlanItem item = new RehabPlanItem(w, newDay, 0, 1);
                    mItems.add(item);
                }
            }
        }
        // The placeholder is re-added last, which is what onScroll looks for to trigger the next
        // page.
        if (more) {
            mItems.add(mMoreItem);
        }
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // This fires when the last row is visible and nothing is loading; the placeholder check
        // keeps it from requesting after the final page.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mState == 0) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem last = mItems.get(mItems.size() - 1);
                if (last != null && last.type == TYPE_MORE) {
                    onMore();
                }
            }
        }
    }

    private void onMore() {
        if (mState == 0) {
            // State 3 marks a page load, which blocks further onMore and refresh requests until
            // the reply resets the state.
            setState(3, false, false);
            // The returned id is stored so the receiver can tell this reply apart from a
            // first-page one.
            mMoreRequestId = BaseEngine.singleton().getAppointMgrNew().requestAppointInfoFutureUserShow(mLastId + "", userId);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            BaseEngine.singleton().getAppointMgrNew().requestAppointInfoFutureUserShow("", userId);
            // A non-zero state blocks paging while the refresh is pending; its reply rebuilds the
            // list through updateList.
            setState(2, true, false);
        }
    }

    @Override
    protected String getLocalCacheDir() {
        // Returns null, so no local cache directory is given.
        return null;
    }

    private class Adapter extends BaseAdapter {
        private Context mContext;

        public Adapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null) {
                return null;
            }
            if (position < 0)
                return null;
            if (position >= mItems.size())
                return null;
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return listViewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @SuppressWarnings("unused")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null)
                return null;
            // Only new views are inflated by type; a recycled view already matches, because
            // getItemViewType returns the same type values.
            if (view == null) {
                if (item.type == TYPE_TIME) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.main_list_time, parent, false);
                } else if (item.type == TYPE_WORK) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.main_list_work, parent, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                    // The "more" row stores its progress bar in a holder set as the view's tag.
                    BaseConstant.MoreItemHolder mH = new BaseConstant.MoreItemHolder();
                    mH.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(mH);
                }
            }

            if (item.type == TYPE_TIME) {
                TimeItem time = (TimeItem) item;
                // The cast requires the root of main_list_time to be a MainTimeView;
                // main_list_work must likewise be a MainWorkView.
                MainTimeView mv = (MainTimeView) view;
                mv.setInfo(time, position);
            } else if (item.type == TYPE_WORK) {
                RehabPlanItem work = (RehabPlanItem) item;
                MainWorkView mv = (MainWorkView) view;
                mv.setInfo(work, false);
            }

            return view;
        }

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String path, Bitmap bitmap) {

    }

    @Override
    protected void onImageLoaded(View view, int position, String tag, int index, Bitmap bitmap) {

    }

    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }
}
