/*
 * Runs the user's home screen: a list of booking history grouped by day, below a header with
 * shortcut buttons, plus a side drawer with the user's name, avatar, orders and settings. onCreate
 * builds the views and sends several engine requests. Their replies come back through message
 * receivers registered by name, which rebuild mItems from the appointment manager's cached history
 * or append a fetched page, then notify the adapter. Scrolling fades the title bar in and, when
 * the load-more row is last and reached, requests the next page with the last booking id as
 * cursor. Both the token-invalid and logout messages lead back to Launcher.
 */
package com.health.rehabair.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.RecentWorkListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.FileItem;
import com.health.client.common.item.SchedulePlanItem;
import com.health.client.common.item.TimeItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.MainTimeView;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.user.appointment.TableActivity;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.utils.AlarmUtil;
import com.health.rehabair.user.utils.Constant;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.im.IMUserInfo;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;
import com.jalvofen.health.core.domain.user.UserInfo;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MainActivity extends BaseListActivity implements
        View.OnClickListener, RefreshableView.RefreshListener {


    /**
     * View-type ids stored in BaseItem.type; the adapter uses them both to pick a layout and as
     * getItemViewType values, so each must stay below listViewTypeCount.
     */
    public static final int TYPE_TIME = 0;

    public static final int TYPE_WORK = 1;

    public static final int TYPE_FRIENDSMSG = 2;

    public static final int TYPE_MORE = 3;

    /**
     * Must equal the number of TYPE_ constants (0 to 3), because ListView rejects any view type
     * outside 0..count-1.
     */
    private final int listViewTypeCount = 4;
    private TextView mTvName;
    private ImageView mIvHead;

    private DrawerLayout mDrawer;
    private Adapter mAdapter;
    private TextView mTvTitle;

    private View headView;
    /**
     * Scroll distance in pixels, 120dp converted in setupHead, over which the title bar fades from
     * transparent to opaque.
     */
    private int baseHeight;

    private View mViewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the requests below, because their replies update views it
        // looks up.
        setContentView(R.layout.activity_main);
        initTitle("\u5f69\u8679\u9c7c");
        initViews();
        MyEngine.singleton().getDoctorMgr().requestMyDoctorInfo();
        MyEngine.singleton().getAppointMgr().requestBookingUserShow();
        MyEngine.singleton().getUserMgr().requestIMToken();
        MyEngine.singleton().getIMMessageMgr().requestIMDoctorAccount();
        // An empty cursor asks for the first history page, the same call onDoRefresh makes, so its
        // reply rebuilds the whole list rather than appending.
        MyEngine.singleton().getAppointMgr().requestBookingHistoryUserShow("");
        updateUserInfo();

    }


    @Override
    public void onRegisterMsgReceiver() {
        // An invalid token forces a logout unless the config already records one.
        registerMsgReceiver("cmd_invalid_token",
                new BaseMsgLooper.OnMsgListener() {

                    @Override
                    public void onMsg(Message msg) {
                        if (MyEngine.singleton().getConfig().isLogout()) {
                            return;
                        }
                        MyEngine.singleton().getUserMgr().logout();
                    }

                });

        registerMsgReceiver("/account/logout",
                new BaseMsgLooper.OnMsgListener() {

                    @Override
                    public void onMsg(Message msg) {
                        // CLEAR_TASK with NEW_TASK removes every activity of the task, so Back
                        // from Launcher cannot return to this screen; the LOGOUT extra tells
                        // Launcher why it was opened.
                        Intent intent = new Intent(MainActivity.this, Launcher.class);
                        intent.putExtra(Constant.LOGOUT, true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MainActivity.this.overridePendingTransition(0, 0);
                        finish();
                    }

                });

        // The history list: the reply to onMore appends its page, any other reply rebuilds the
        // list from the appointment manager's history. Either way loading and refresh end.
        registerMsgReceiver(CommonAPI.API_SCHEDULE_PLAN_HISTORY_SHOW,
                new BaseMsgLooper.OnMsgListener() {

                    @Override
                    public void onMsg(Message msg) {
                        // Called before the result is checked, so a failed reply still stops the
                        // loading state and the refresh bar.
                        setState(0, false, false);
                        Bundle data = msg.getData();
                        // Only the reply to the request that onMore recorded counts as a page to
                        // append. A zero id or a mismatch, such as the first-page request, falls
                        // through to updateList.
                        boolean bMoreRequest = (mMoreRequestId != 0 && mMoreRequestId == data.getInt("requestId", 0));
                        if (isMsgOK(msg)) {
                            if (bMoreRequest) {
                                ListRes<SchedulePlan> res = (ListRes<SchedulePlan>) msg.obj;
                                List<SchedulePlan> list = res == null ? null : res.getList();
                                // More pages are assumed while the page is full: with a count of
                                // 20, a 20-row page keeps the load-more row and a 12-row page
                                // drops it.
                                onMoreBookInfos(list, list != null && list.size() >= data.getInt("count", 0));
                            } else {
                                updateList();
                            }
                        } else if (isMsgError(msg)) {
                            Constant.showError(MainActivity.this, msg);
                        }
                    }

                });

        registerMsgReceiver("/booking/remind/user/show",
                new BaseMsgLooper.OnMsgListener() {

                    @Override
                    public void onMsg(Message msg) {
                        if (isMsgOK(msg)) {
                            // On success the booking alarms are scheduled on the device through
                            // AlarmUtil.
                            AlarmUtil alarmUtil = new AlarmUtil();
                            alarmUtil.addBookingAlarms(MainActivity.this);
                        } else if (isMsgError(msg)) {
                            Constant.showError(MainActivity.this, msg);
                        }
                    }

                });
    }


    private void initViews() {
        mTitleBar.setLeftTool(3);
        mTitleBar.setOnUserListener(new TitleBar.OnUserListener() {

            @Override
            public void onUser(View v) {
                openDrawer();
            }
        });

        mTitleBar.setRightTool(4, 0);
        mTitleBar.setOnMsgListener(new TitleBar.OnMsgListener() {

            @Override
            public void onMsg(View v) {

            }
        });

        // The bar gets an opaque colour but starts at alpha 0 along with the title text and the
        // top view; onScroll raises all three together as the header leaves the screen.
        mTitleBar.setBackgroundColor(Color.parseColor("#FEA33F"));
        mTitleBar.getBackground().setAlpha(0);

        mTvTitle = (TextView) mTitleBar.getTitleView();
        mTvTitle.setTextColor(Color.WHITE);
        mTvTitle.setAlpha(0F);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvHead = (ImageView) findViewById(R.id.iv_head);

        mViewTop = findViewById(R.id.view_top);
        mViewTop.setAlpha(0F);

        findViewById(R.id.view_order).setOnClickListener(this);
        findViewById(R.id.view_setting).setOnClickListener(this);
        findViewById(R.id.iv_immessage).setOnClickListener(this);
        findViewById(R.id.iv_immessage).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);

        // mAdapter is still null here; updateList creates it and sets it on the list.
        mListView.setAdapter(mAdapter);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        // The header must be in place before updateList builds and sets the adapter.
        setupHead();

        updateList();

        BaseEngine.singleton().getSystemMgr().systemAppUsingOpen();
    }

    private void setupHead() {
        headView = LayoutInflater.from(this).inflate(
                R.layout.main_list_head, null);
        headView.findViewById(R.id.tv_main_booking).setOnClickListener(this);
        headView.findViewById(R.id.tv_main_report).setOnClickListener(this);
        headView.findViewById(R.id.tv_main_bill).setOnClickListener(this);
        headView.findViewById(R.id.rl_resent_plan).setOnClickListener(this);
        // dp2px converts to pixels so the fade distance matches the same physical size on every
        // screen density.
        baseHeight = Utils.dp2px(120F, this);

        // Passing false makes the header not selectable, so taps go only to its own buttons.
        mListView.addHeaderView(headView, null, false);

    }

    /**
     * Rebuilds every row from the appointment manager's cached history. A TimeItem is inserted
     * whenever scheduleDay changes from the previous booking, so days A, A, B become Time(A),
     * Work, Work, Time(B), Work.
     */
    private void updateList() {
        List<SchedulePlan> items = MyEngine.singleton().getAppointMgr()
                .getMyHistoryBookingList();

        List<BaseItem> baseItems = new ArrayList<BaseItem>();

        String day = "";
        boolean hasMore = false;
        if (items != null && items.size() > 0) {
            // The last booking's id becomes the paging cursor that onMore sends. A non-numeric id
            // throws here, unlike in onMoreBookInfos.
            mLastId = Long.parseLong(items.get(items.size() - 1).getId());
            // A cache of at least 20 bookings is taken as a full first page, so the load-more row
            // is added; fewer means the history is complete.
            hasMore = items.size() >= 20;

            for (SchedulePlan item : items) {
                if (!day.equals(item.getScheduleDay())) {
                    TimeItem timeItem = new TimeItem(item.getScheduleDay(),
                            MainActivity.TYPE_TIME);
                    baseItems.add(timeItem);
                }
                day = item.getScheduleDay();
                SchedulePlanItem planItem = new SchedulePlanItem(item,
                        MainActivity.TYPE_WORK);
                baseItems.add(planItem);
            }
        }
        if (baseItems.size() > 0 && hasMore) {
            baseItems.add(mMoreItem);
        }
        mItems = baseItems;

        // The first call creates and attaches the adapter; later calls only refresh it, since it
        // reads mItems directly.
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // An empty list shows the empty view instead of the list.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }

    /**
     * Appends one fetched page to the current rows. The old load-more row is removed first so it
     * ends up last again only if hasMore.
     */
    private void onMoreBookInfos(List<SchedulePlan> items, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            // Scans from the end and removes only the first load-more row it finds, which is
            // normally the last row.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.type == MainActivity.TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (items != null && items.size() > 0) {
            try {
                // A non-numeric id leaves mLastId unchanged, so the next onMore repeats the
                // previous cursor.
                mLastId = Long
                        .parseLong(items.get(items.size() - 1).getId());
            } catch (Exception e) {
            }

            // day starts empty for each page, so the first booking of every appended page gets its
            // own time header.
            String day = "";
            for (int i = 0; i < items.size(); i++) {
                SchedulePlan item = items.get(i);
                if (item == null) {
                    continue;
                }

                if (!day.equals(item.getScheduleDay())) {
                    TimeItem timeItem = new TimeItem(item.getScheduleDay(),
                            MainActivity.TYPE_TIME);
                    mItems.add(timeItem);
                }
                day = item.getScheduleDay();
                SchedulePlanItem planItem = new SchedulePlanItem(item,
                        MainActivity.TYPE_WORK);
                mItems.add(planItem);
            }
        }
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
    public void onBackPressed() {

        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout layout = (DrawerLayout) this
                .findViewById(R.id.drawer_layout);
        if (layout.isDrawerOpen(GravityCompat.START)) {
            layout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    private void openDrawer() {
        if (mDrawer != null) {
            mDrawer.openDrawer(Gravity.LEFT);
        }
    }

    private void closeDrawer() {
        if (mDrawer != null) {
            mDrawer.closeDrawers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_setting:
                // Drawer entries close the drawer after starting their screen, so it is shut on
                // return.
                startActivity(new Intent(this,
                        Setting.class));
                closeDrawer();
                break;
            case R.id.view_order:
                startActivity(new Intent(this,
                        MyOrderActivity.class));
                closeDrawer();
                break;
            case R.id.tv_main_booking:
                startActivity(new Intent(this, TableActivity.class));
                break;
            case R.id.rl_resent_plan:
                startActivity(new Intent(this, RecentWorkListActivity.class));
                break;
            case R.id.iv_immessage:
                // Without a known doctor IM account, the tap only requests it again and no chat
                // opens; a later tap opens the chat once the account has been stored in the
                // config.
                IMUserInfo imDoctorInfo = MyEngine.singleton().getConfig().getIMDoctorInfo();

                if (imDoctorInfo == null || TextUtils.isEmpty(imDoctorInfo.getImUserId())) {
                    MyEngine.singleton().getIMMessageMgr().requestIMDoctorAccount();
                } else {
                    // Chat opens only when the RongIM instance is available; otherwise the tap
                    // does nothing.
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(MainActivity.this, imDoctorInfo.getImUserId(), imDoctorInfo.getImUserName());
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored profile; a missing profile leaves the drawer views as the layout set them.
     * An empty name clears the text, and the avatar loads asynchronously into
     * onSingleAvatarLoaded.
     */
    private void updateUserInfo() {
        UserInfo info = MyEngine.singleton().getConfig().getUserInfo();
        if (info != null) {
            if (!TextUtils.isEmpty(info.getName())) {
                mTvName.setText(info.getName());
            } else {
                mTvName.setText("");
            }

            if (!TextUtils.isEmpty(info.getPortrait())) {
                FileItem file = new FileItem(0, 0, 0, null);
                file.url = info.getPortrait();
                file.isAvatar = true;
                // Display size comes from dimension resources, so the image is requested at the
                // size the drawer shows it.
                file.displayWidth = this.getResources().getDimensionPixelSize(R.dimen.main_head_width);
                file.displayHeight = this.getResources().getDimensionPixelSize(R.dimen.main_head_height);
                loadSingleAvatar(file, true);
            }

        }
    }

    @Override
    protected void onSingleAvatarLoaded(String url, Bitmap bitmap) {
        if (mTvName != null) {
            // A failed load (null bitmap) shows the default avatar instead of leaving the old
            // image.
            if (bitmap != null) {
                mIvHead.setImageBitmap(bitmap);
            } else {
                mIvHead.setImageResource(R.mipmap.ic_default_avatar);
            }
        }
    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url,
                                  Bitmap bitmap) {
    }

    @Override
    protected void onImageLoaded(View view, int position, String url,
                                 int displayType, Bitmap bitmap) {
    }

    /**
     * Reads mItems from the activity directly, so every change to mItems must be followed by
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
            return (int) (long) mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list return null instead of throwing.
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }

            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Assumes the item exists; its type must be one of the TYPE_ constants so it fits
            // getViewTypeCount.
            BaseItem item = (BaseItem) this.getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {

            return listViewTypeCount;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            BaseItem item = (BaseItem) this.getItem(position);
            if (item == null) {
                return null;
            }

            // Recycled views come only from the same view type, so a view is inflated only when
            // none is given. TYPE_TIME and TYPE_WORK have their own layouts, and any other type
            // gets the load-more layout with a holder for its progress bar.
            if (view == null) {
                if (item.type == MainActivity.TYPE_TIME) {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.main_list_time, parent, false);
                } else if (item.type == MainActivity.TYPE_WORK) {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.main_list_work, parent, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.list_more, parent, false);
                    BaseConstant.MoreItemHolder holder = new BaseConstant.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }
            if (item.type == MainActivity.TYPE_TIME) {
                TimeItem timeItem = (TimeItem) item;
                // The time layout's root must be a MainTimeView for this cast to hold.
                MainTimeView timeView = (MainTimeView) view;
                timeView.setInfo(timeItem, position);
            } else if (item.type == MainActivity.TYPE_WORK) {
                SchedulePlanItem planItem = (SchedulePlanItem) item;
            } else if (item.type == MainActivity.TYPE_FRIENDSMSG) {
            }

            return view;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // rate is the fraction of baseHeight that the header has scrolled up, capped at 1: a
        // header moved up by half of baseHeight gives 0.5.
        if (headView != null) {
            // fade the title bar in as the list head scrolls out of view
            int top = Math.abs(headView.getTop());
            float rate = 1;
            if (top < baseHeight) {
                rate = top / (baseHeight * 1.0F);
            }


            // Maps rate from 0..1 to a Drawable alpha; rate 0.5 gives 50 * 2.55, truncated to 127.
            int alpha = (int) (rate * 100 * 2.55);
            mTitleBar.getBackground().setAlpha(alpha);
            mViewTop.setAlpha(rate);
            mTvTitle.setAlpha(rate);
        }

        // At the very bottom (the last visible index reaches the total, header included), with no
        // request pending and the load-more row last, the next page is requested.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mState == 0) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(mItems.size() - 1);
                if (item != null && item.type == MainActivity.TYPE_MORE) {
                    onMore();
                }
            }
        }
    }

    @Override
    protected int getMoreType() {
        return MainActivity.TYPE_MORE;
    }

    /**
     * Guarded by mState == 0 so scroll events cannot send duplicate page requests. setState(3)
     * blocks further calls until the history reply calls setState(0). The returned request id is
     * how the reply is recognised as this page.
     */
    private void onMore() {
        if (mState == 0) {
            setState(3, false, false);
            mMoreRequestId = MyEngine.singleton().getAppointMgr().requestBookingHistoryUserShow(mLastId + "");
        }
    }

    /**
     * Pull-to-refresh fetches the first page again; the reply does not match mMoreRequestId, so
     * the list is rebuilt from the manager.
     */
    @Override
    public void onDoRefresh(RefreshableView updateBar) {
        MyEngine.singleton().getAppointMgr().requestBookingHistoryUserShow("");
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

}
