/*
 * Lists the appointments that the workspace manager holds under the intent's "time" key. Each
 * AppointInfo row is preceded by a date header whenever its day differs from the previous row's
 * day. The rows go into the inherited mItems list, which the inner Adapter renders with a layout
 * chosen by item type. Tapping a work row opens WorkDetailActivity with the appointment and its
 * id.
 */
package com.health.client.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.TimeItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.MainTimeView;
import com.health.client.common.view.MainWorkView;
import com.jalvofen.health.core.domain.appoint.AppointInfo;

import java.util.ArrayList;
import java.util.List;

public class WorkListActivity extends BaseListActivity {
    /**
     * These constants double as view-type indices; the adapter reports listViewTypeCount as 3, so
     * each type must stay below 3.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_WORK = 1;
    public static final int TYPE_MORE = 2;

    private final int listViewTypeCount = 3;

    private Adapter mAdapter;

    private List<AppointInfo> list;

    @Override
    public void onRegisterMsgReceiver() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        initTitle("作业");

        initViews();
    }

    private void initViews() {

        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);

        Intent intent = getIntent();
        String time = intent.getStringExtra("time");
        // The list may be null when the map has no entry for this key; updateList then shows the
        // empty view.
        list = BaseEngine.singleton().getWorkspaceMgr().getRehabPlanMap().get(time);
        updateList();
    }

    private void updateList() {

        List<BaseItem> items = new ArrayList<>();
        // yesterday holds the day of the previously added row, and a header is added whenever the
        // day changes. For example, days A, A, B produce header A, row, row, header B, row.
        String yesterday = "";
        if (list != null && list.size() > 0) {

            for (AppointInfo appointInfo : list) {
                if (appointInfo != null) {
                    String day = appointInfo.getDay();

                    if (!(yesterday.equals(day))) {
                        TimeItem timeItem = new TimeItem(day,TYPE_TIME);
                        items.add(timeItem);
                    }
                    // Work rows carry only the appointment, with an empty string and index 0.
                    RehabPlanItem rehabPlanItem = new RehabPlanItem(appointInfo,"", 0,TYPE_WORK);
                    items.add(rehabPlanItem);

                    yesterday = day;
                }
            }
        }

        mItems = items;
        // The adapter is created once; later calls only notify it, because it reads mItems
        // directly.
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view is shown only when no items were built.
        if (mItems!= null && mItems.size() >0){
            setEmptyVisible(false,false);
        }else {
            setEmptyVisible(true,false);
        }
    }

    @Override
    protected void onImageLoaded(View view, int firstVisibleItem, String filePath, int errno, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int firstVisibleItem, String filePath, Bitmap bitmap) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }

    private class Adapter extends BaseAdapter {
        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null item list reports zero rows.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions return null, and getView then returns null for them.
            if (mItems == null || i < 0 || i >= mItems.size()) {
                return null;
            }
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return listViewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            // The view type is the item's own type field, so ListView recycles views only among
            // rows of the same type.
            return ((BaseItem) item).type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Object item = getItem(position);
            if (item == null) {
                return null;
            }

            View view = convertView;
            // A layout is inflated only when no recycled view is given; because recycling is per
            // type, a non-null convertView already has the right layout.
            if (view == null) {
                if (((BaseItem) item).type == TYPE_TIME) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.main_list_time, parent, false);
                } else if (((BaseItem) item).type == TYPE_WORK) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.main_list_work, parent, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                    // Only the "more" row gets a holder, which keeps its progress bar for the base
                    // list to use.
                    BaseConstant.MoreItemHolder viewHolder = new BaseConstant.MoreItemHolder();
                    viewHolder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(viewHolder);
                }
            }

            // Binding runs on every call, whether the view is new or recycled; "more" rows have
            // nothing to bind.
            if (((BaseItem) item).type == TYPE_TIME) {
                final TimeItem timeItem = (TimeItem) item;
                MainTimeView timeView = ((MainTimeView) view);
                timeView.setInfo(timeItem, position);
            } else if (((BaseItem) item).type == TYPE_WORK) {
                final RehabPlanItem rehabPlanItem = (RehabPlanItem) item;
                final MainWorkView workView = ((MainWorkView) view);
                workView.setInfo(rehabPlanItem, false);
                // The listener is replaced on every bind, so it always captures this position's
                // item.
                workView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转到作业详情界面
                        Intent intent = new Intent(WorkListActivity.this, WorkDetailActivity.class);
                        AppointInfo workInfo = rehabPlanItem.appointInfo;
                        intent.putExtra("data", workInfo);

                        // The id is passed separately as "appoint_id", and WorkDetailActivity uses
                        // it to request fresh detail.
                        intent.putExtra("appoint_id", workInfo.getId());
                        startActivity(intent);
                    }
                });
            }

            return view;
        }

    }

}
