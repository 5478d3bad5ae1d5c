/*
 * Shows the user's orders in a pageable list where each order can be cancelled, deleted, opened in
 * detail or paid through one of two channels. The first page comes from OrderMgr's cached list and
 * a request with start id "0". Later pages are requested with the last shown order id and appended
 * by onMoreOrders when the reply's requestId matches mMoreRequestId. Row callbacks set
 * changePosition, which the cancel, delete and pay paths then read. Paying runs popup, sign
 * request, sign reply, then jumpToPay; a pay result or an "action.payResult" broadcast closes the
 * popup and reloads the first page.
 */
package com.health.rehabair.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.common.window.CustomPopWindow;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.engine.OrderMgr;
import com.health.rehabair.user.item.OrderItem;
import com.health.rehabair.user.item.PayResult;
import com.health.rehabair.user.store.OrderDetailActivity;
import com.health.rehabair.user.utils.AliPayUtil;
import com.health.rehabair.user.utils.Constant;
import com.health.rehabair.user.view.OrderItemView;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.user.domain.OrderSignRes;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseListActivity implements RefreshableView.RefreshListener, OrderItemView.OnOptionListener, AliPayUtil.OnPayResultListener {

    /**
     * Row types stored in BaseItem.type and used as adapter view types; getViewTypeCount returns 2
     * to cover exactly these two values.
     */
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_MORE = 1;

    private Adapter mAdapter;
    TitleBar titleBar;

    /**
     * Sign reply kept for jumpToPay; replaced by each matching successful /order/info/sign reply.
     */
    private OrderSignRes mOrderSignRes;
    /**
     * Channel chosen in the popup: 1 and 2 select the two branches in jumpToPay. It starts at 0,
     * which jumpToPay ignores, and keeps its last value from one popup to the next.
     */
    private int payType = 0;
    private CustomPopWindow mCustomPopWindow;
    /**
     * Order of the row at changePosition when the popup was built; the confirm button sets its pay
     * way and sends it for signing.
     */
    private OrderInfo mOrderInfo;
    /**
     * Id returned by the latest sign request, compared against each sign reply's requestId.
     */
    private int mSignRequestId;

    /**
     * Index into mItems of the row last acted on; the cancel, delete and pay paths all read it, so
     * it must still point at the same row when their replies arrive.
     */
    private int changePosition;

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; Android throws if a receiver that was never
        // registered is unregistered, so the two calls must stay matched.
        super.onDestroy();
        //取消注册广播接收器
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refresh_list);
        initViews();

        // Cached orders are shown at once, before the fresh first page arrives.
        List<OrderInfo> list = MyEngine.singleton().getOrderMgr().getOrderList();
        if (list != null && list.size() > 0) {
            updateList();
        }
        // Refresh and pay results also send "0"; its reply rebuilds the list from OrderMgr,
        // because the returned id is not stored in mMoreRequestId.
        MyEngine.singleton().getOrderMgr().requestOrderShow("0");

        //动态广播
        IntentFilter intentFilter = new IntentFilter();
        // Pay-result broadcasts reach mBroadcastReceiver from here until onDestroy.
        intentFilter.addAction("action.payResult");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Fills the inherited list fields that updateList, onMoreOrders and onScroll use, and attaches
     * the adapter so later updates only need notifyDataSetChanged.
     */
    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_my_order);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new Adapter(this);
        mListView.setAdapter(mAdapter);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        // Scroll events go to onScroll below, which starts paging.
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Handles both full reloads and page replies; a reply counts as a page only when its
        // requestId equals a nonzero mMoreRequestId.
        registerMsgReceiver("/order/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle b = msg.getData();
                int requestId = b.getInt("requestId", 0);

                // The state returns to 0 on every reply, which re-allows onDoRefresh and onMore,
                // both of which check mState == 0.
                setState(0, false, false);
                boolean isMoreRequest = false;
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isMoreRequest = true;
                }

                List<OrderInfo> orderList = null;
                boolean hasMore = false;
                // Only page replies read data from the message; a failed page reaches onMoreOrders
                // with a null list and hasMore false, which just removes the more row.
                if (isMsgOK(msg) && isMoreRequest) {
                    ListRes res = (ListRes) msg.obj;
                    if (res != null) {
                        orderList = (List<OrderInfo>) res.getList();
                    }
                    int count = b.getInt("count", 0);
                    // A page as long as the requested count may have a successor. For example,
                    // count 20 with 20 returned gives hasMore.
                    if (orderList != null && orderList.size() >= count) {
                        hasMore = true;
                    }
                }
                if (isMoreRequest) {
                    onMoreOrders(orderList, hasMore);
                } else {
                    // Full reloads read OrderMgr's list rather than msg.obj, whether or not the
                    // message is OK.
                    updateList();
                }
            }
        });

        // On success the signature is kept and payment goes to the channel in payType. The wait
        // dialog is hidden here only on error. Replies to other screens' or earlier requests are
        // ignored.
        registerMsgReceiver("/order/info/sign", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (msg.getData().getInt("requestId", 0) != mSignRequestId) return;
                if (isMsgOK(msg)) {
                    mOrderSignRes = (OrderSignRes) msg.obj;
                    jumpToPay();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(MyOrderActivity.this, msg);
                }
            }
        });
        registerMsgReceiver("/order/info/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Marks the row at changePosition as closed in place without a reload, so
                // changePosition must still index the cancelled order.
                if (isMsgOK(msg)) {
                    ((OrderItem) mItems.get(changePosition)).updateOrderStatus(BizConsts.OrderStatusEnum.CLOSED.getValue());
                    mAdapter.notifyDataSetChanged();
                    // Keeps the touched row in view after the redraw.
                    mListView.setSelection(changePosition);
                } else if (isMsgError(msg)) {
                    Constant.showError(MyOrderActivity.this, msg);
                }
            }
        });

        registerMsgReceiver("/order/info/delete", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Removing shifts every later row up by one, so the selection then lands on
                    // the row that followed the deleted one.
                    mItems.remove(changePosition);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(changePosition);
                } else if (isMsgError(msg)) {
                    Constant.showError(MyOrderActivity.this, msg);
                }
            }
        });

    }

    /**
     * Rebuilds mItems from OrderMgr's whole list, replacing any appended pages. The more row is
     * added only when the list holds at least OrderMgr.MAX_REQUEST_COUNT orders: if that maximum
     * were 20, 20 orders give 20 rows plus a more row, 19 give 19 rows and none.
     */
    private void updateList() {
        List<OrderInfo> feeds = MyEngine.singleton().getOrderMgr().getOrderList();

        boolean hasMoreItem = false;
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (feeds != null && feeds.size() > 0) {
            // The last order's id, parsed as a long, is the cursor onMore sends for the next page.
            mLastId = Long.parseLong(feeds.get(feeds.size() - 1).getOrderId());
            hasMoreItem = feeds.size() >= OrderMgr.MAX_REQUEST_COUNT;
            for (int i = 0; i < feeds.size(); i++) {
                OrderInfo item = feeds.get(i);
                // Null entries are skipped, so mItems can be shorter than the order list.
                if (item != null) {
                    OrderItem feed = new OrderItem(item, TYPE_ORDER);
                    items.add(feed);
                }
            }
        }
        if (items.size() > 0 && hasMoreItem) {
            items.add(mMoreItem);
        }

        mItems = items;
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view shows when no rows were built, including a list made only of null
        // entries.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }


    /**
     * Drops the trailing "more" item and appends the given orders.
     */
    protected void onMoreOrders(List<OrderInfo> orders, boolean hasMore) {
        // Searches from the end and removes only the last more row, so order rows stay put; a null
        // list is replaced by a new empty one.
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.type == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (orders != null && orders.size() > 0) {
            try {
                // The cursor advances to this page's last order; an id that fails to parse leaves
                // the previous cursor.
                mLastId = Long.parseLong(orders.get(orders.size() - 1).getOrderId());
            } catch (Exception e) {
            }

            for (int i = 0; i < orders.size(); i++) {
                OrderInfo item = orders.get(i);
                if (item != null) {
                    OrderItem feed = new OrderItem(item, TYPE_ORDER);
                    mItems.add(feed);
                }
            }
        }
        // Re-adds the more row at the end only when the reply judged a further page possible.
        if (hasMore) {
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
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        // The type onScroll compares the last row against to decide whether to page.
        return TYPE_MORE;
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // Refresh only starts when mState is 0; the /order/show reply sets it back to 0.
        if (mState == 0) {
            MyEngine.singleton().getOrderMgr().requestOrderShow("0");
            setState(2, true, false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // True when the last row is on screen, e.g. first visible 15, 5 visible, 20 in total.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mState == 0) {
                if (mItems != null && mItems.size() > 0) {
                    BaseItem item = mItems.get(mItems.size() - 1);
                    // Paging starts only when the last row is the more row, so a list without one
                    // never requests further pages.
                    if (item != null && item.type == getMoreType()) {
                        onMore();
                    }
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Callback from the row view; the stored index is what the cancel and delete replies act
        // on.
        changePosition = position;
    }

    @Override
    public void toPay(int position) {
        changePosition = position;
        // The popup reads the order at changePosition, so the index is stored before it is built.
        showPaySelectedPopWindow(mListView);
    }

    private void onMore() {
        // setState(3) makes mState nonzero, blocking refresh and further paging until the reply
        // resets it; the returned id lets the /order/show handler tell this page from a reload.
        if (mState == 0) {
            setState(3, false, false);

            // The cursor is sent as a string, e.g. 1052 becomes "1052".
            mMoreRequestId = MyEngine.singleton().getOrderMgr().requestOrderShow(mLastId + "");
        }
    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url, Bitmap bmp) {
    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int imageType, Bitmap bmp) {
    }

    /**
     * Reads the activity's mItems directly, so every change to mItems must be followed by
     * notifyDataSetChanged.
     */
    private class Adapter extends BaseAdapter {

        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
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
            if ((mItems != null) && (position >= 0) && (position < mItems.size())) {
                return mItems.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Android requires getItemViewType to return a value below this count; TYPE_ORDER and
            // TYPE_MORE are 0 and 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            // Each call inflates a new view for the row's type.
            if (item.type == TYPE_ORDER) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                // The holder keeps the more row's progress bar, read back below from the tag.
                BaseConstant.MoreItemHolder holder = new BaseConstant.MoreItemHolder();
                holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                convertView.setTag(holder);
            }

            if (item.type == TYPE_ORDER) {
                // The casts need the root of the order_item layout to be an OrderItemView.
                final OrderItem orderItem = (OrderItem) item;
                ((OrderItemView) convertView).setInfo(orderItem);
                ((OrderItemView) convertView).setOnOptionListener(MyOrderActivity.this,position);
                ((OrderItemView) convertView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A cancel in the detail screen also reaches the cancel handler here.
                        changePosition = position;
                        Intent intent = new Intent();
                        intent.setClass(MyOrderActivity.this, OrderDetailActivity.class);
                        intent.putExtra("id", orderItem.mOrderInfo.getOrderId());
                        startActivity(intent);
                    }
                });

            } else if (item.type == getMoreType()) {
                BaseConstant.MoreItemHolder holder = (BaseConstant.MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    // The spinner follows the inherited mIsGetMore flag at bind time.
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


    /**
     * 选择支付方式的弹出框
     *
     * @param view
     */
    private void showPaySelectedPopWindow(View view) {
        // Inflates the popup, wires it through handleLogic, then shows it at the bottom of the
        // given view's window; -1 and -2 are the Android layout values for match-parent and
        // wrap-content.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_select_pay, null);
        // handleLogic reads the order at changePosition, so that index decides which order is
        // shown and signed.
        handleLogic(contentView);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.7f)
                .size(-1, -2)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                })
                .create()
                .showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Binds close and confirm. The close listener uses mCustomPopWindow, which is assigned right
     * after this returns, so it is set before any click can arrive.
     */
    private void handleLogic(View contentView) {
        ImageView imageClose = (ImageView) contentView.findViewById(R.id.iv_close);
        RadioGroup rgPay = (RadioGroup) contentView.findViewById(R.id.rg_pay);
        final RadioButton mRbAliPay = (RadioButton) contentView.findViewById(R.id.rb_alipay);
        final RadioButton mRbWeChatPay = (RadioButton) contentView.findViewById(R.id.rb_wechat_pay);

        Button btnSure = (Button) contentView.findViewById(R.id.btn_sure);

        OrderItem item = (OrderItem) mItems.get(changePosition);
        mOrderInfo = item.mOrderInfo;

        // Shows the order's paid amount on the confirm button.
        btnSure.setText("确认支付：" + mOrderInfo.getPaidAmount());

        //monitor
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomPopWindow.dissmiss();
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If neither button is checked, payType keeps its previous value.
                if (mRbAliPay.isChecked()) {
                    payType = 1;
                } else if (mRbWeChatPay.isChecked()) {
                    payType = 2;
                }
                mOrderInfo.setPayWay(payType);
                // Only the signing request is sent here; the popup stays open and payment starts
                // when the /order/info/sign reply arrives.
                mSignRequestId = MyEngine.singleton().getOrderMgr().requestOrderInfoSign(mOrderInfo);
            }
        });
    }

    /**
     * 跳转到支付
     */
    private void jumpToPay() {
        // Nothing starts without a sign reply, or when payType is still 0.
        if (mOrderSignRes != null) {
            if (payType == 1) {
                AliPayUtil mAliPayUtil = new AliPayUtil(this);
                mAliPayUtil.setOnPayResultListener(this);
                // Alipay reports back through payResult, since this activity is set as its
                // listener.
                mAliPayUtil.payV2(mOrderSignRes.getOrderSign());

            } else if (payType == 2) {
                WXPay(mOrderSignRes);
            }
        }
    }

    /**
     * 微信支付
     *
     * @param data
     */
    private void WXPay(OrderSignRes data) {
        // Fills a WeChat PayReq from the sign reply and hands it to the WeChat SDK; the reply's
        // extend value becomes the package field and its order sign becomes the signature.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

        msgApi.registerApp(Constant.APPID_WECHAT);
        PayReq request = new PayReq();
        request.appId = Constant.APPID_WECHAT;
        request.partnerId = data.getPartnerId();
        request.prepayId = data.getPrepayId();
        request.packageValue = data.getExtend();
        request.nonceStr = data.getNonceStr();
        request.timeStamp = data.getTimeStamp();
        request.sign = data.getOrderSign();
        // The boolean only says whether the request was handed off, not whether payment succeeded;
        // it is only logged.
        boolean flag = msgApi.sendReq(request);
        Log.e("wxpay---", flag + "");
    }

    @Override
    public void payResult(PayResult payResult) {
        // Any Alipay result closes the popup and reloads the first page, so the list shows the
        // server's current order status.
        mCustomPopWindow.dissmiss();
        MyEngine.singleton().getOrderMgr().requestOrderShow("0");

    }


    //////////////////监听支付，更改状态////////////////////

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same handling as payResult, for results delivered as an "action.payResult"
            // broadcast.
            if (intent.getAction().equals("action.payResult")) {
                mCustomPopWindow.dissmiss();
                MyEngine.singleton().getOrderMgr().requestOrderShow("0");
            }
        }
    };

}
