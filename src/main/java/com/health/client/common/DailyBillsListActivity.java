/*
 * Shows the daily bill list. Bills already cached in the day-bill manager are drawn at once, then
 * a fresh request goes out and the list is redrawn when the API_DAILY_BILL_PAGE_QUERY message
 * arrives. A reply rebuilds every row through updateList, unless its requestId matches
 * mMoreRequestId; then it goes through onMoreOrders, which drops the old more row and appends.
 * Rows are DayBillItem entries plus a trailing more row when another page may exist, held in the
 * inherited mItems, which the inner adapter reads directly. The inherited mState gates
 * pull-to-refresh: onDoRefresh sets it to 2 and each reply resets it to 0.
 */
package com.health.client.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.DayBillMgr;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.DayBillItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.DayBillItemView;
import com.health.client.common.view.RefreshableView;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.daily.DailyBill;

import java.util.ArrayList;
import java.util.List;

/**
 * 日常账单列表界面
 * 
 */
public class DailyBillsListActivity extends BaseListActivity implements
        RefreshableView.RefreshListener {

    String pdfUrl = "http://file.example/colligate/file/00100000224821.pdf";

    /**
     * Row view types. getViewTypeCount returns 2, so these must stay 0 and 1, the only values a
     * ListView accepts from getItemViewType.
     */
    private final static int TYPE_ORDER = 0;
    private final static int TYPE_MORE = 1;

    private DailyBillAdapter mDailyBillAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_bills);

        initView();

        List<DailyBill> billList = BaseEngine.singleton().getDayBillMgr().getDailyBillList();
        // Cached bills from an earlier load are shown at once. With none, the list stays as
        // initView left it until the reply arrives.
        if (billList != null && billList.size() > 0){
            updateList();
        }
        // Always asks for a fresh list with an empty argument. The reply is handled by the
        // receiver set up in onRegisterMsgReceiver.
        BaseEngine.singleton().getDayBillMgr().requestDailyBillList("");


    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }

    @Override
    protected void onImageLoaded(View view, int tag, String from, int type,
                                 Bitmap bmp) {
    }

    @Override
    protected void onAvatarLoaded(View view, int tag, String from, Bitmap bmp) {
    }

    private void initView() {


        initTitle(getString(R.string.day_bills));


        // These are BaseListActivity fields, and they are bound here before onCreate may call
        // updateList, which relies on them.
        mListView = (ListView) findViewById(R.id.list);
        mDailyBillAdapter = new DailyBillAdapter(this);
        mListView.setAdapter(mDailyBillAdapter);

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onRegisterMsgReceiver() {

        registerMsgReceiver(CommonAPI.API_DAILY_BILL_PAGE_QUERY,
                new BaseMsgLooper.OnMsgListener() {

                    @Override
                    public void onMsg(Message msg) {

                        hideWaitDialog();

                        Bundle bundle = msg.getData();
                        int id = bundle.getInt("requestId", 0);
                        // Any reply returns the screen to idle state 0, which lets onDoRefresh
                        // start another refresh.
                        setState(0, false, false);
                        // A reply counts as a next-page reply only when a more request is pending
                        // and its requestId matches. 0 means none is pending, so a reply without a
                        // requestId never matches.
                        boolean isGetMore = (mMoreRequestId != 0 && mMoreRequestId == id);
                        boolean isMore = false;
                        if (isMsgOK(msg) && isGetMore) {
                            List<DailyBill> billList = null;
                            ListRes listRes = (ListRes) msg.obj;
                            if (listRes != null) {
                                billList = listRes.getList();
                            }

                            // A full page suggests more data. With count 20, a 20-bill page adds
                            // the more row and a 12-bill page does not. If count is absent it
                            // reads as 0, so any non-null list counts as full.
                            int pageSize = bundle.getInt("count", 0);
                            if (billList != null && billList.size() >= pageSize){
                                isMore = true;
                            }
                        }
                        if (isGetMore) {
                            // Passes the manager's whole stored list, not listRes. On a failed
                            // reply isMore stays false, so the more row is removed and not
                            // re-added.
                            onMoreOrders(BaseEngine.singleton().getDayBillMgr()
                                    .getDailyBillList(), isMore);
                        } else {
                            updateList();
                        }

                    }
                });

    }

    /**
     * Appends rows for billList to the current items instead of replacing them. The old more row
     * is removed first, scanning from the end and stopping at the first one found, so new bills
     * follow the existing bills rather than that row.
     */
    private void onMoreOrders(List<DailyBill> billList, boolean isMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; --i) {
                BaseItem item = mItems.get(i);
                if (item != null && item.type == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (billList != null && billList.size() > 0) {
            int i = 0;
            try {
                // mLastId tracks the id of the last bill. An id that does not parse as a long is
                // ignored and the previous mLastId is kept.
                mLastId = Long.parseLong(billList.get(billList.size() - 1)
                        .getId());
            } catch (Exception ex) {
            }


            for (i = 0; i < billList.size(); ++i) {
                DailyBill bill = billList.get(i);
                if (bill != null) {
                    DayBillItem dayBillItem = new DayBillItem(bill, TYPE_ORDER);
                    mItems.add(dayBillItem);
                }
            }
        }
        if (isMore) {
            mItems.add(mMoreItem);
        }
        // The adapter normally exists from initView; this branch only covers the case where it
        // does not.
        if (mDailyBillAdapter == null) {
            mDailyBillAdapter = new DailyBillAdapter(this);
            mListView.setAdapter(mDailyBillAdapter);
        } else {
            mDailyBillAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces all rows with the manager's current list, where onMoreOrders appends.
     */
    private void updateList() {
        List<DailyBill> billList = BaseEngine.singleton().getDayBillMgr().getDailyBillList();
        List<BaseItem> baseItems = new ArrayList<BaseItem>();
        boolean isMore = false;
        if (billList != null && billList.size() > 0) {

            // This parse has no catch, unlike the one in onMoreOrders, so the last bill's id must
            // be numeric or the exception leaves this method.
            mLastId = Long.valueOf(billList.get(billList.size()-1).getId());
            int count = billList.size();
            // A list of at least DayBillMgr.MAX_REQUEST_COUNT bills is taken as a full page that
            // may have more. A shorter list gets no more row.
            if (count >= DayBillMgr.MAX_REQUEST_COUNT) {
                isMore = true;
            }
            for (int i = 0; i < billList.size(); ++i) {
                DailyBill bill = billList.get(i);

                if (bill != null) {
                    DayBillItem dayBillItem = new DayBillItem(bill, TYPE_ORDER);
                    baseItems.add(dayBillItem);
                }
            }
        }
        // An empty result never gets a lone more row; the empty view is shown instead.
        if (baseItems.size() > 0 && isMore) {
            baseItems.add(mMoreItem);
        }
        mItems = baseItems;
        if (mDailyBillAdapter == null) {
            mDailyBillAdapter = new DailyBillAdapter(this);
            mListView.setAdapter(mDailyBillAdapter);
        } else {
            mDailyBillAdapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }

    }

    private class DailyBillAdapter extends BaseAdapter {

        private Context mContext;

        public DailyBillAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Reads the activity's mItems each time, so the list that updateList assigns is picked
            // up on the next notifyDataSetChanged.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list give null, and getView then returns null.
            return (mItems != null && position >= 0 && position < mItems
                    .size()) ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseConstant.MoreItemHolder holder = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            // convertView is not reused: each call inflates a fresh view. The more row keeps its
            // progress bar in a MoreItemHolder tag that is read back below.
            if (item.type == TYPE_ORDER) {
                convertView = LayoutInflater.from(mContext).inflate(
                		R.layout.item_daily_bill, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_more, parent, false);
                holder = new BaseConstant.MoreItemHolder();
                holder.progressBar = convertView
                        .findViewById(R.id.more_item_progress);
                convertView.setTag(holder);
            }

            if (item.type == TYPE_ORDER) {
                final DayBillItem orderItem = (DayBillItem) item;
                // The cast needs the root of item_daily_bill to be a DayBillItemView.
                DayBillItemView itemView = (DayBillItemView) convertView;
                itemView.setInfo(orderItem);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent();
                        intent.setClass(DailyBillsListActivity.this, DailyBillsDetailActivity.class);
                        // Opens the detail screen with this row's bill under the "data" extra.
                        intent.putExtra("data", orderItem.dailyBill);
                        startActivity(intent);
                    }
                });
            } else if (item.type == TYPE_MORE) {
                holder = (BaseConstant.MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    // The spinner follows the inherited mIsGetMore flag as it stands when the row
                    // is drawn.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public void onDoRefresh(RefreshableView bar) {
        // A refresh starts only from idle state 0. State 2 is set here and cleared by the reply
        // handler, so pulling again before a reply sends no second request.
        if (mState == 0) {
            BaseEngine.singleton().getDayBillMgr().requestDailyBillList("");
            setState(2, true, false);
        }
    }

}
