package com.health.rehabair.user.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.AddDiaryActivity;
import com.health.client.common.BaseFragment;
import com.health.client.common.BaseListFragment;
import com.health.client.common.DiaryDetailActivity;
import com.health.client.common.RecentWorkListActivity;
import com.health.client.common.UploadListActivity;
import com.health.client.common.WorkListActivity;
import com.health.client.common.adapter.GridImageAdapter;
import com.health.client.common.archive.RiskEnterListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.WorkspaceMgr;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.CommentConfig;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.TimeItem;
import com.health.client.common.richtext.TaskSummaryListActivity;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonUtils;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.DiaryCommentView;
import com.health.client.common.view.MainDiaryView;
import com.health.client.common.view.MainTimeView;
import com.health.client.common.view.MainWorkView;
import com.health.client.common.view.PullToZoomListView;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.user.ContactsActivity;
import com.health.rehabair.user.DoctorInfoActivity;
import com.health.rehabair.user.MainActivityNew;
import com.health.rehabair.user.R;
import com.health.rehabair.user.UserInfoAddActivity;
import com.health.rehabair.user.UserInfoDetailActivity;
import com.health.rehabair.user.appointment.TableActivity;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.store.StoreWebActivity;
import com.health.rehabair.user.utils.AlarmUtil;
import com.health.rehabair.user.utils.Constant;
import com.jalvofen.health.core.domain.common.Definition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.diary.CommentInfo;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.PraiseInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click handler, pull-refresh and load-more listener, diary option listener
 * (comment and praise taps from MainDiaryView) and OSS upload callback, so all of these land on
 * methods of this one instance.
 */
public class MainFragment extends BaseListFragment implements View.OnClickListener, PullToZoomListView.OnRefreshOrMoreListener, MainDiaryView.OnOptionClickListener, UploadUtil.OnUploadListener {
    private View headView;
    private TitleBar mMainTitleBar;
    private ImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvAgeSex;
    private ImageView mIvAdd;
    /**
     * Row types. getItemViewType returns item.type directly, so these values are also ListView
     * recycling types and must stay within 0..listViewTypeCount-1. Workspace entries are matched
     * against TYPE_WORK and TYPE_DIARY as well, so the server's type codes must use the same
     * numbers.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_WORK = 1;
    public static final int TYPE_DIARY = 2;
    public static final int TYPE_MORE = 3;

    /**
     * Must equal the number of TYPE_ constants; a type value at or above this count would make
     * ListView reject the view type.
     */
    private final int listViewTypeCount = 4;
    /**
     * Set by refreshing() and cleared by refreshFinished(), so user info is re-requested only when
     * a pull-to-refresh actually happened.
     */
    private boolean isLoading = false;
    private RelativeLayout mRlHisFriends;
    private RelativeLayout mRlRecentWork;
    private EditText mEtCommentValue;
    private ImageView mIvSend;
    /**
     * Defaults to 0 and keeps its previous value when the cached UserInfo has no role flag; only 0
     * and 1 change the header layout.
     */
    private int roleFlag;
    /**
     * The comment being composed or deleted; clickComment sets it before the send button or the
     * delete request uses it, and the add and delete reply handlers apply this same object to the
     * list.
     */
    private CommentInfo mCommentInfo;
    /**
     * Built fresh on every praise tap; the praise-delete handler matches list entries to it by
     * uid.
     */
    private PraiseInfo mPraiseInfo;
    /**
     * Index into mItems of the diary last praised or returned from the detail screen. The praise
     * handlers treat 0 as "no target", which holds because updateList always puts a TimeItem
     * first.
     */
    private int optionPosition;

    /**
     * Non-null only while the comment bar is tied to a diary row; comment reply handlers return
     * early when it is null, and the keyboard listener only scrolls when it is set.
     */
    private CommentConfig commentConfig;
    /**
     * Keyboard and row measurements taken by the global-layout listener and
     * measureCircleItemHighAndCommentItemOffset, then combined in getListviewOffset.
     */
    private int screenHeight;
    private int editTextBodyHeight;
    private int currentKeyboardH;
    private int selectCircleItemH;
    private int selectCommentItemOffset;
    private RelativeLayout edittextbody;
    private RelativeLayout bodyLayout;

    /**
     * Scroll distance in pixels (120dp) over which the title bar fades in; set in setupHead.
     */
    private int baseHeight;
    private View mViewTop;
    private TextView mTvMainBooking;
    private TextView mTvMainRecovered;
    private UserInfo userInfo;
    /**
     * Profile shown in the header and used by the header buttons: the signed-in user, or for role
     * 0 the first friend whose role is USER.
     */
    private UserInfo showUserInfo;
    private RelativeLayout mRlUpload;
    private TextView mTvUpload;
    private ImageView mIvUpload;
    private ImageView mIvTopImage;
    private int usableHeightNow;
    /**
     * Turned off once a bound friend is shown, so tapping the avatar opens that friend's profile
     * instead of the picker; nothing in this class sets it back to true.
     */
    private boolean canUpdateAvatar = true;
    private TextView mTvStore;
    private TextView mTvMainSummary;
    private TextView mTvTitle;
    private Gson mGson =GsonUtil.createGson();
    /**
     * Day-grouping state shared by updateList and onMoreInfos: oldDay/newDay track days while
     * collecting appointments, oldDayView/newDayView track days while emitting rows. Keeping them
     * in fields lets the next page continue the last day of the previous one.
     */
    private List<AppointInfo> rehabPlanList = new ArrayList<>();
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private HashMap<String, List<AppointInfo>> rehabPlanMap;
    private String oldDay = "";
    private String newDay = "";
    private String oldDayView = "";
    private String newDayView = "";
    /**
     * Offset into WorkspaceMgr's cached list; updateList resets it to 0 and each onMoreInfos call
     * advances it by one page.
     */
    private int startIndex = 0;
    /**
     * Ids of the latest user-info and workspace requests; replies with any other id are ignored,
     * so only the most recent request updates the screen.
     */
    private int requestUserInfoId;
    private int requestId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation is done by the base class from setLayoutResourceId.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_main;
    }

    /**
     * Image callbacks from the base list are not used here; rows load their own images.
     */
    @Override
    protected void onImageLoaded(View view, int type, String imageUri, int position, Bitmap loadedImage) {

    }

    @Override
    protected void onAvatarLoaded(View view, int type, String imageUri, Bitmap loadedImage) {

    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Clears the cached own user info, then asks for the first workspace page with an empty
        // cursor (onMore passes mLastId instead), the booking list and the user's doctor. Replies
        // arrive through the registered message receivers.
        super.initData(savedInstanceState);
        BaseEngine.singleton().getConfig().setMyUserInfo(null);
        requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", true);
        MyEngine.singleton().getAppointMgr().requestBookingUserShow();
        MyEngine.singleton().getDoctorMgr().requestMyDoctorInfo();
    }

    @Override
    protected void initView() {
        super.initView();
        // R.id.list must be a PullToZoomListView, since the next lines and setupHead cast to it.
        mListView = (ListView) findViewById(R.id.list);
        ((PullToZoomListView) mListView).setOnScrollListener(this);
        ((PullToZoomListView) mListView).setOnRefreshOrMoreListener(this);
        // A touch anywhere on the list while the comment bar is open only closes the bar;
        // returning true consumes the event so the list does not also scroll or click.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (edittextbody.getVisibility() == View.VISIBLE) {
                    updateEditTextBodyVisible(View.GONE, null);
                    return true;
                }
                return false;
            }
        });
        mMainTitleBar = (TitleBar) findViewById(R.id.main_title_bar);
        // The title bar gets an orange background at alpha 0; pullScroll raises the alpha as the
        // header scrolls away.
        mMainTitleBar.setBackgroundColor(Color.parseColor("#FEA33F"));
        mMainTitleBar.getBackground().setAlpha(0);
        mMainTitleBar.setTitle(R.string.app_name);
        mTvTitle = (TextView) mMainTitleBar.getTitleView();
        mTvTitle.setTextColor(Color.WHITE);
        mMainTitleBar.findViewById(R.id.view_title_bottom).setAlpha(0);
        mViewTop = findViewById(R.id.view_top);
        // The strip above the title starts invisible and fades in together with the title bar.
        mViewTop.setAlpha(0);
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mIvAdd.setOnClickListener(this);
        edittextbody = (RelativeLayout) findViewById(R.id.editTextBodyLl);
        mEtCommentValue = (EditText) findViewById(R.id.et_comment_value);
        mIvSend = (ImageView) findViewById(R.id.iv_send);
        mIvSend.setOnClickListener(this);
        // Order matters: setupHead needs mListView for the zoom image and header view, and adds
        // the header before setAdapter; updateUserInfo and updateUpload then write into the header
        // views it creates.
        setupHead();
        updateUserInfo();
        // The reply is accepted by the "/user/info/get" receiver only if it carries this id.
        requestUserInfoId = MyEngine.singleton().getUserMgr().requestUserInfo();
        mListView.setAdapter(mAdapter);
        // Needs edittextbody, which was just looked up, because the layout listener reads its
        // height and changes its visibility.
        setViewTreeObserver();
        updateUpload();
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);
        // Each "action.upload" broadcast refreshes the upload banner; the receiver is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.upload");
        mActivity.registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Binds mItems to rows. Time, work and diary items use custom view layouts; every other type,
     * including the load-more item, uses list_more with a MoreItemHolder.
     */
    private class Adapter extends BaseAdapter {
        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list is shown as empty instead of failing.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list return null instead of throwing.
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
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
            // The item's own type is the recycling key, so a convertView handed back by ListView
            // was inflated for the same type and the casts in getView hold.
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // Inflation happens only for new views; recycled ones are rebound below.
            if (convertView == null) {
                if (item.type == TYPE_TIME) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_time, parent, false);
                } else if (item.type == TYPE_WORK) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_work, parent, false);
                } else if (item.type == TYPE_DIARY) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_diary, parent, false);
                } else {
                    // The list_more layout keeps its progress bar in a holder tag set once at
                    // inflation.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                    BaseConstant.MoreItemHolder holder = new BaseConstant.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (item.type == TYPE_TIME) {
                final TimeItem timeItem = (TimeItem) item;
                // The root of main_list_time must be a MainTimeView, and likewise for the work and
                // diary layouts below.
                MainTimeView mainTimeView = (MainTimeView) convertView;
                mainTimeView.setInfo(timeItem, position);
            } else if (item.type == TYPE_WORK) {
                final RehabPlanItem rehabPlanItem = (RehabPlanItem) item;
                MainWorkView mainWorkView = (MainWorkView) convertView;
                mainWorkView.setInfo(rehabPlanItem, true);
                // The click listener is set again on each bind so a recycled row opens the current
                // day. WorkListActivity receives rehabPlanItem.date, a yyyy-MM-dd key taken from
                // the first 10 characters of updateTime.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, WorkListActivity.class);
                        intent.putExtra("time", rehabPlanItem.date);
                        startActivity(intent);
                    }
                });
            } else if (item.type == TYPE_DIARY) {
                final DiaryItem diaryItem = (DiaryItem) item;
                MainDiaryView mainDiaryView = (MainDiaryView) convertView;
                mainDiaryView.setInfo(diaryItem, position);
                // Option taps come back to clickComment, clickPraise and clickPraiseItem on this
                // fragment.
                mainDiaryView.setOnOptionClickListener(MainFragment.this);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A diary with no server id is still local, so the str_data_is_uploading
                        // tip is shown instead of opening details.
                        if (TextUtils.isEmpty(diaryItem.mDiaryInfo.getId())) {
                            BaseConstant.showTipInfo(mActivity, R.string.str_data_is_uploading);
                        } else {
                            Intent intent = new Intent(mActivity, DiaryDetailActivity.class);
                            intent.putExtra("data", diaryItem.mDiaryInfo);
                            intent.putExtra("tag", position);
                            intent.putExtra("work_id", diaryItem.workId);
                            // Request code 102 is handled in onActivityResult; the adapter
                            // position goes out as "tag" and comes back so the returned DiaryInfo
                            // can replace the entry at the same mItems index.
                            startActivityForResult(intent, 102);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    private Adapter mAdapter;
    private String mAvatarFile;
    private int requestOssId;
    private UploadUtil uploadUtil;
    private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.upload")){
                updateUpload();
            }
        }
    };

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/booking/remind/user/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // On a successful booking reminder reply, alarms are added through AlarmUtil;
                // errors are shown.
                if (isMsgOK(msg)) {
                    //添加日程源
                    new AlarmUtil().addBookingAlarms(mActivity);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        // After a diary delete succeeds, the whole first page is requested again and the new id
        // stored so the workspace reply passes its filter; the comment bar is also closed. Any
        // non-OK reply is shown as an error here.
        registerMsgReceiver(CommonAPI.API_DIARY_DELETE, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", true);
                    updateEditTextBodyVisible(View.GONE, null);
                } else {
                    BaseConstant.showError(mActivity, msg);
                }
            }
        });

        // Same refresh as delete, for a newly added diary.
        registerMsgReceiver(CommonAPI.API_DIARY_ADD, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", true);
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });

        // Same refresh as delete, for an edited diary.
        registerMsgReceiver(CommonAPI.API_DIARY_UPDATE, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", true);
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });

        // Handles every workspace reply. The add button's icon and rotation are reset before the
        // id check, so a reply for any request stops the spinner started in refreshing().
        registerMsgReceiver(CommonAPI.API_USER_WORKSPACE_SHOW, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                mIvAdd.setImageResource(R.mipmap.ic_main_camera);
                mIvAdd.clearAnimation();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // The local requestId shadows the field, hence MainFragment.this. Example:
                // requestId is 5 and mMoreRequestId is 0; a reply carrying 7 is dropped, one
                // carrying 5 rebuilds the list.
                if (MainFragment.this.requestId != requestId && mMoreRequestId != requestId) {
                    return;
                }
                // Puts the list back into state 0, the only state in which pullScroll and onMore
                // start another page request.
                setState(0, false, false);

                // A reply is a load-more reply only when a more request was made (id not 0) and
                // this reply carries its id; everything else is a first-page reply.
                boolean isMore = mMoreRequestId != 0 && mMoreRequestId == requestId;
                boolean hasMoreItem = false;
                List<WorkspaceInfo> infos = null;
                if (isMsgOK(msg)) {
                    if (isMore) {
                        ListRes listRes = (ListRes) msg.obj;
                        infos = listRes == null ? null : listRes.getList();
                        int count = bundle.getInt("count", 0);
                        // The payload list is used only for this size test. Example: count 20 and
                        // 20 entries means another page may exist; 12 entries means the end was
                        // reached.
                        hasMoreItem = infos != null && infos.size() >= count;
                    }

                    if (isMore) {
                        // onMoreInfos appends the next cached page; updateList rebuilds from the
                        // start of the cache.
                        onMoreInfos(hasMoreItem);
                    } else {
                        updateList();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
                // Runs for every reply that passed the id check, success or error; the count reply
                // is written into the first TimeItem.
                BaseEngine.singleton().getDiaryMgr().requestCommentUnreadCount();
            }
        });
        registerMsgReceiver(CommonAPI.API_COMMENT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // The bar was closed and its config cleared before the reply arrived, so there
                    // is no row to update.
                    if (commentConfig == null) {
                        return;
                    }
                    // The id assigned by the server is copied into the local comment so a later
                    // delete of this same object refers to it.
                    InfoRes infoRes = (InfoRes) msg.obj;
                    if (infoRes != null) {
                        mCommentInfo.setId((String) infoRes.getInfo());
                    }
                    // circlePosition indexes mItems, without the list header row. The comment is
                    // appended in place instead of reloading the page, and a missing list is
                    // created and attached first.
                    List<CommentInfo> commentsList = ((DiaryItem) mItems.get(commentConfig.circlePosition)).mDiaryInfo.getCommentList();
                    if (commentsList == null) {
                        commentsList = new ArrayList<CommentInfo>();
                        ((DiaryItem) mItems.get(commentConfig.circlePosition)).mDiaryInfo.setCommentList(commentsList);
                    }
                    commentsList.add(mCommentInfo);
                    mAdapter.notifyDataSetChanged();
                    mEtCommentValue.setText("");
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        // Removes the locally held comment from the same diary in place; List.remove(Object)
        // matches it by equals.
        registerMsgReceiver(CommonAPI.API_COMMENT_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    if (commentConfig == null) {
                        return;
                    }
                    List<CommentInfo> commentsList = ((DiaryItem) mItems.get(commentConfig.circlePosition)).mDiaryInfo.getCommentList();
                    commentsList.remove(mCommentInfo);
                    mAdapter.notifyDataSetChanged();
                    mEtCommentValue.setText("");
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_PRAISE_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Position 0 is always a TimeItem when the list has rows, so 0 stands for "no
                    // praise target".
                    if (optionPosition == 0) {
                        return;
                    }
                    List<PraiseInfo> praiseList = ((DiaryItem) mItems.get(optionPosition)).mDiaryInfo.getPraiseList();
                    if (praiseList == null) {
                        praiseList = new ArrayList<PraiseInfo>();
                        ((DiaryItem) mItems.get(optionPosition)).mDiaryInfo.setPraiseList(praiseList);
                    }
                    // Appends the praise built in clickPraise; a missing list is created and
                    // attached to the diary first.
                    praiseList.add(mPraiseInfo);
                    mAdapter.notifyDataSetChanged();
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_PRAISE_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    if (optionPosition == 0) {
                        return;
                    }
                    List<PraiseInfo> praiseList = ((DiaryItem) mItems.get(optionPosition)).mDiaryInfo.getPraiseList();
                    // Removes the first praise with the same uid. The break right after remove
                    // ends the for-each before its iterator advances, which would otherwise throw
                    // ConcurrentModificationException.
                    if (mPraiseInfo != null) {
                        for (PraiseInfo item : praiseList) {
                            if (mPraiseInfo.getUid().equals(item.getUid())) {
                                praiseList.remove(item);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_COMMENT_UNREAD_COUNT_GET,
                new BaseMsgLooper.OnMsgListener() {

                    @Override
                    public void onMsg(Message msg) {
                        if (isMsgOK(msg)) {
                            InfoRes info = (InfoRes) msg.obj;
                            // The unread count is shown on the first day header, so it is written
                            // only when the list's first item is a TimeItem; the info value must
                            // be an Integer.
                            if (info != null && mItems != null && mItems.size() > 0 && mItems.get(0).type == TYPE_TIME) {
                                ((TimeItem) mItems.get(0)).updateMsgNumber((int) info.getInfo());
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (isMsgError(msg)) {
                            Constant.showError(mActivity, msg);
                        }
                    }
                });
        registerMsgReceiver("/user/head/portrait/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Closes the wait dialog opened when the avatar was picked; on success the header
                // is refreshed from the cached user info.
                mActivity.hideWaitDialog();
                if (isMsgOK(msg)) {
                    updateUserInfo();
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A profile update elsewhere refreshes the header (and through updateUserInfo, the
                // workspace list).
                if (BaseFragment.isMsgOK(msg)) {
                    updateUserInfo();
                } else if (BaseFragment.isMsgError(msg)) {
                    BaseConstant.showError(mActivity, msg);
                }
            }
        });
        registerMsgReceiver("/oss/token/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Only the token requested by initOss for this fragment starts an upload; others
                // are ignored.
                if (requestOssId != requestId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    // The file name is MD5Util.MD5Encode of the UID followed by the current
                    // milliseconds, plus ".png", so each upload gets a new object name. The result
                    // comes back to uploadSuccess or uploadFail.
                    String fileName = MD5Util.MD5Encode(BaseEngine.singleton().getConfig().getUID() + System.currentTimeMillis()) + ".png";
                    uploadUtil.uploadFileToOss(mActivity, Constant.OSS_URL_PATIENT_PORTRAIT, fileName, mAvatarFile, null);
                } else if (isMsgError(msg)) {
                    mActivity.hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/user/info/get", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Only the reply to this fragment's latest user-info request updates the header;
                // an error only closes the wait dialog.
                if (requestUserInfoId != requestId) {
                    return;
                }
                if (isMsgOK(msg)) {
                    updateUserInfo();
                } else if (isMsgError(msg)) {
                    mActivity.hideWaitDialog();
                }
            }
        });
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }

    private void setupHead() {
        // Inflated without a parent and added as a list header; everything in the profile area and
        // the upload banner lives in this view.
        headView = LayoutInflater.from(mActivity).inflate(R.layout.main_list_head_new, null);
        mTvMainBooking = (TextView) headView.findViewById(R.id.tv_main_booking);
        mTvMainRecovered = (TextView) headView.findViewById(R.id.tv_main_recovered);
        mTvStore = (TextView) headView.findViewById(R.id.tv_store);
        mTvMainSummary = (TextView) headView.findViewById(R.id.tv_main_summary);
        mIvTopImage = (ImageView) headView.findViewById(R.id.iv_top_image);
        mIvAvatar = (ImageView) headView.findViewById(R.id.iv_avatar);
        mTvName = (TextView) headView.findViewById(R.id.tv_name);
        mTvAgeSex = (TextView) headView.findViewById(R.id.tv_age_sex);
        mTvUpload = (TextView) headView.findViewById(R.id.tv_upload);
        mRlUpload = (RelativeLayout) headView.findViewById(R.id.rl_upload);
        mIvUpload = (ImageView) headView.findViewById(R.id.iv_upload);
        mRlHisFriends = (RelativeLayout) headView.findViewById(R.id.rl_his_friends);
        mRlRecentWork = (RelativeLayout) headView.findViewById(R.id.rl_recent_work);
        RelativeLayout rlTop = (RelativeLayout) headView.findViewById(R.id.rl_top);

        mTvMainBooking.setOnClickListener(this);
        mTvMainRecovered.setOnClickListener(this);
        mTvStore.setOnClickListener(this);
        mTvMainSummary.setOnClickListener(this);
        mIvAvatar.setOnClickListener(this);
        mRlHisFriends.setOnClickListener(this);
        mRlRecentWork.setOnClickListener(this);
        // 120dp converted to pixels, e.g. 360 on a density-3 screen.
        baseHeight = Utils.dp2px(120, mActivity);
        ((PullToZoomListView) mListView).setHeaderImage(mIvTopImage);
        // Added as a non-selectable header, so list position = mItems index + 1;
        // measureCircleItemHighAndCommentItemOffset and the keyboard scroll add 1 for this reason.
        mListView.addHeaderView(headView, null, false);
        // The banner always opens the upload list. When it shows the success text (the same
        // literal set in updateUpload), every successful upload is marked clicked so updateUpload
        // stops counting it, and the banner is hidden.
        mRlUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UploadListActivity.class);
                if (mTvUpload.getText().equals("记录上传成功")) {
                    List<DiaryItem> itemsList = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus(BaseConstant.upload_success);
                    for (DiaryItem item : itemsList) {
                        item.setUploadSuccessClicked(true);
                        BaseEngine.singleton().getDiaryMgr().setUploadDiaryClicked(item);
                    }
                    mRlUpload.setVisibility(View.GONE);
                }
                startActivity(intent);
            }
        });

    }

    /**
     * Rebuilds the header from the cached UserInfo. A null cache changes nothing; an empty name
     * sends the user to profile entry and skips the rest. Otherwise it sets the role-dependent
     * buttons, chooses showUserInfo, requests a new first workspace page and shows name, age,
     * gender icon and avatar.
     */
    public void updateUserInfo() {
        userInfo = MyEngine.singleton().getConfig().getUserInfo();
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getName())) {
                Intent intent = new Intent(mActivity, UserInfoAddActivity.class);
                // jumpCount makes only the first empty-name pass open UserInfoAddActivity, so
                // repeated refreshes do not stack copies of that screen.
                if (jumpCount==0){
                    startActivityForResult(intent, BaseConstant.REQUEST_CODE_TO_USERINFO_ADD);
                }
                jumpCount++;
                return;
            }
            if (userInfo.getRoleFlag() != null) {
                roleFlag = userInfo.getRoleFlag();
            }
            // Role 0 shows the friends entry and role 1 hides it; any other value leaves the
            // header buttons as they were.
            if (roleFlag == 0) {
                mTvMainSummary.setVisibility(View.GONE);
                mTvMainBooking.setVisibility(View.VISIBLE);
                mRlHisFriends.setVisibility(View.VISIBLE);
                mRlHisFriends.setVisibility(View.VISIBLE);
            } else if (roleFlag == 1) {
                mTvMainSummary.setVisibility(View.GONE);
                mTvMainBooking.setVisibility(View.VISIBLE);
                mRlHisFriends.setVisibility(View.GONE);
                mRlHisFriends.setVisibility(View.GONE);
            }
            showUserInfo = userInfo;
            // Cleared on every pass so a bound user is published only when one is found below.
            BaseEngine.singleton().getConfig().setMyBindUserInfo(null);
            // For role 0 the first friend with role USER becomes the displayed profile, avatar
            // editing is turned off and that user is stored as the bound user; with no such friend
            // the own profile is shown.
            if (roleFlag == 0) {
                List<UserInfo> userInfoList = MyEngine.singleton().getFriendMgr().getUserInfoList();
                if (userInfoList != null && userInfoList.size() > 0) {
                    for (UserInfo userInfo1 : userInfoList) {
                        if (userInfo1.getRoleFlag() == BizConsts.AppUserRoleEnum.USER.getValue()) {
                            showUserInfo = userInfo1;
                            canUpdateAvatar = false;
                            BaseEngine.singleton().getConfig().setMyBindUserInfo(showUserInfo);
                            break;
                        }
                    }
                }
            }
            // Every header refresh also reloads the first workspace page; storing the new id makes
            // any earlier pending reply fail the id check.
            requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", true);
            Utils.setValue(showUserInfo.getName(), mTvName);
            // Age comes from Utils.birthdayToAge; an empty birthday leaves the text blank.
            if (!TextUtils.isEmpty(showUserInfo.getBirthday())) {
                mTvAgeSex.setText(Utils.birthdayToAge(showUserInfo.getBirthday()) + "");
            } else {
                mTvAgeSex.setText("");
            }
            // A null gender counts as 0; values that are neither USER_MAN nor USER_WOMAN clear the
            // icon.
            int gender = (showUserInfo.getGender() == null ? 0 : showUserInfo.getGender());
            if (gender == Definition.USER_MAN) {
                mTvAgeSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_main_male, 0);
            } else if (gender == Definition.USER_WOMAN) {
                mTvAgeSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_main_female, 0);
            } else {
                mTvAgeSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default_avatar) //设置图片在下载期间显示的图片
                    .showImageOnFail(R.mipmap.ic_default_avatar)//设置图片加载/解码过程中错误时候显示的图片
                    .showImageForEmptyUri(R.mipmap.ic_default_avatar)//设置图片Uri为空或是错误的时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(6))//是否设置为圆角，弧度为多少
                    .build();//构建完成
            // The avatar URL may be empty, in which case the default avatar from the options is
            // shown.
            ImageLoader.getInstance().displayImage(showUserInfo.getPortrait(), mIvAvatar, options);

        }
    }


    /**
     * Rebuilds mItems from the first cached page in three passes: drop entries without content,
     * group work entries by day into rehabPlanMap, then emit a TimeItem per day, that day's plan
     * summary and one DiaryItem per diary. Example with no further pages: [work D1, diary D1,
     * diary D2] becomes [Time D1, Plan D1 (1 appointment), Diary, Time D2, Diary].
     */
    private void updateList() {
        WorkspaceMgr workspaceMgr = MyEngine.singleton().getWorkspaceMgr();
        // A rebuild always starts at the top of the cache; onMoreInfos later advances from here.
        startIndex = 0;
        List<WorkspaceInfo> workspaceInfos = workspaceMgr.getWorkspaceListByLimit(startIndex, true);
        List<BaseItem> tempItems = new ArrayList<>();
        // Grouping state from an earlier build or from loaded pages is reset so old days do not
        // leak into this one.
        newDay = "";
        oldDay = "";
        newDayView = "";
        oldDayView = "";
        dayFormat.format(new Date());
        rehabPlanList = new ArrayList<>();
        rehabPlanMap = new HashMap<>();
        boolean hasMoreItem = false;
        if (workspaceInfos != null && workspaceInfos.size() > 0) {
            // Taken before empty entries are removed, so the cursor id and last-day check use the
            // last raw entry even if it is dropped.
            WorkspaceInfo lastInfo = workspaceInfos.get(workspaceInfos.size() - 1);
            // A full page implies another may exist. Example: with a page size of 20, exactly 20
            // entries add the more row; 19 do not.
            hasMoreItem = workspaceInfos.size() >= WorkspaceMgr.MAX_REQUEST_COUNT;
            // Removes entries whose content is empty or the text "null". The i-- makes the element
            // that shifted into slot i get checked: for [a, empty, b], removing at 1 steps back so
            // b at the new index 1 is tested.
            for (int i = 0; i < workspaceInfos.size(); i++) {
                WorkspaceInfo info = workspaceInfos.get(i);
                String s = info.getContent();
                if ("null".equals(s) || TextUtils.isEmpty(s)) {
                    workspaceInfos.remove(info);
                    i--;
                }
            }
            // The last entry's id becomes the cursor onMore sends; ids must be numeric strings or
            // Long.parseLong throws.
            if (!TextUtils.isEmpty(lastInfo.getId())) {
                mLastId = Long.parseLong(lastInfo.getId());
            }
            for (WorkspaceInfo info : workspaceInfos) {
                String s = info.getContent();
                if ("null".equals(s) || TextUtils.isEmpty(s)) {
                    continue;
                }
                // The day key is the first 10 characters of updateTime, so every updateTime must
                // be at least 10 characters long.
                newDay = info.getUpdateTime().substring(0, 10);
                // When the day changes, the finished day's appointments are stored and a new list
                // started; nothing is stored for the very first entry.
                if (!TextUtils.isEmpty(oldDay)) {
                    if (!oldDay.equals(newDay)) {
                        rehabPlanMap.put(oldDay, rehabPlanList);
                        rehabPlanList = new ArrayList<>();
                    }
                }
                oldDay = info.getUpdateTime().substring(0, 10);
                // Only work entries are parsed into AppointInfo here; diaries are handled in the
                // row pass.
                if (info.getType() == TYPE_WORK) {
                    AppointInfo appointInfo = mGson.fromJson(info.getContent(), AppointInfo.class);
                    rehabPlanList.add(appointInfo);
                }
            }
            // The last day is stored only when no further page exists, because with more pages
            // that day may continue; onMoreInfos keeps adding to the same rehabPlanList and stores
            // it when that day ends.
            if (!hasMoreItem && newDay.equals(lastInfo.getUpdateTime().substring(0, 10))) {
                rehabPlanMap.put(newDay, rehabPlanList);
            }
            for (WorkspaceInfo info : workspaceInfos) {
                String s = info.getContent();
                if ("null".equals(s) || TextUtils.isEmpty(s)) {
                    continue;
                }
                newDayView = info.getUpdateTime().substring(0, 10);
                // A new day emits its header and, right after it, one plan row built from that
                // day's first appointment together with the appointment count.
                if (!oldDayView.equals(newDayView) ||
                        (!hasMoreItem && tempItems.size() == 0 && newDayView.equals(lastInfo.getUpdateTime().substring(0, 10)))) {
                    tempItems.add(new TimeItem(newDayView, TYPE_TIME));
                    List<AppointInfo> appointInfoList = rehabPlanMap.get(newDayView);
                    if (appointInfoList != null && appointInfoList.size() > 0) {
                        tempItems.add(new RehabPlanItem(appointInfoList.get(0), newDayView, appointInfoList.size(), TYPE_WORK));
                    }
                }
                oldDayView = info.getUpdateTime().substring(0, 10);
                // Diary entries become rows; work entries appear only through the plan row above.
                if (info.getType() == TYPE_DIARY) {
                    DiaryInfo diaryInfo = mGson.fromJson(info.getContent(), DiaryInfo.class);
                    tempItems.add(new DiaryItem(diaryInfo, info.getId(), "" + TYPE_DIARY, TYPE_DIARY));
                }
            }
        }
        // The day-to-appointments map is handed to WorkspaceMgr after each build.
        BaseEngine.singleton().getWorkspaceMgr().setRehabPlanMap(rehabPlanMap);
        // The more row is appended only after real rows, so an empty list never shows it.
        if (tempItems.size() > 0 && hasMoreItem) {
            tempItems.add(mMoreItem);
        }
        // mItems is replaced as a whole; the adapter is created on the first build and only
        // notified afterwards.
        mItems = tempItems;
        if (mAdapter == null) {
            mAdapter = new Adapter(mActivity);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view follows whether any row was built.
        if (mItems == null || mItems.size() <= 0) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }

    }

    /**
     * Appends the next cached page to mItems. The old more row is removed, and the grouping fields
     * are carried over from the previous page, so a day that continues across the page boundary
     * gets no second header and its appointments keep collecting into the same list.
     */
    private void onMoreInfos(boolean hasMoreItem) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                // Searches from the end and removes only the first more row found.
                for (int i = (mItems.size() - 1); i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.type == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        // Example: with a page size of 20, the first call reads from index 20 and the next from
        // 40.
        startIndex += WorkspaceMgr.MAX_REQUEST_COUNT;
        List<WorkspaceInfo> workspaceInfos = BaseEngine.singleton().getWorkspaceMgr().getWorkspaceListByLimit(startIndex, true);
        if (workspaceInfos != null && workspaceInfos.size() > 0) {
            WorkspaceInfo lastInfo = workspaceInfos.get(workspaceInfos.size() - 1);
            for (int i = 0; i < workspaceInfos.size(); i++) {
                WorkspaceInfo info = workspaceInfos.get(i);
                String s = info.getContent();
                if ("null".equals(s) || TextUtils.isEmpty(s)) {
                    workspaceInfos.remove(info);
                    i--;
                }
            }
            // Advances the cursor used by the next onMore call.
            if (!TextUtils.isEmpty(lastInfo.getId())) {
                mLastId = Long.parseLong(lastInfo.getId());
            }
            for (WorkspaceInfo info : workspaceInfos) {
                newDay = info.getUpdateTime().substring(0, 10);
                // No empty check here: oldDay still holds the previous page's last day, so a
                // change of day stores that day's appointments, including those collected on the
                // previous page.
                if (!oldDay.equals(newDay)) {
                    rehabPlanMap.put(oldDay, rehabPlanList);
                    rehabPlanList = new ArrayList<AppointInfo>();
                }
                oldDay = info.getUpdateTime().substring(0, 10);
                if (info.getType() == TYPE_WORK) {
                    AppointInfo appointInfo = mGson.fromJson(info.getContent(), AppointInfo.class);
                    rehabPlanList.add(appointInfo);
                }
            }
            // Stores the last day only when this is the final page; the isEmpty test covers a page
            // whose entries were all removed as empty.
            if (!hasMoreItem && (workspaceInfos.isEmpty() || newDay.equals(workspaceInfos.get(workspaceInfos.size() - 1).getUpdateTime().substring(0, 10)))) {
                rehabPlanMap.put(newDay, rehabPlanList);
            }
            // If the previous page ended on a day header with no plan row after it, that day's
            // appointments may only now be in rehabPlanMap. newDayView still holds that day at
            // this point, so its plan row is added under the header.
            if (mItems.get(mItems.size() - 1).type == TYPE_TIME) {
                List<AppointInfo> appointInfoList = rehabPlanMap.get(newDayView);
                if (appointInfoList != null && appointInfoList.size() > 0) {
                    mItems.add(new RehabPlanItem(appointInfoList.get(0), newDayView, appointInfoList.size(), TYPE_WORK));
                }
            }
            for (WorkspaceInfo info : workspaceInfos) {
                newDayView = info.getUpdateTime().substring(0, 10);
                // A day change alone adds a header.
                if (!oldDayView.equals(newDayView)) {
                    mItems.add(new TimeItem(newDayView, TYPE_TIME));
                    List<AppointInfo> appointInfoList = rehabPlanMap.get(newDayView);
                    if (appointInfoList != null && appointInfoList.size() > 0) {
                        mItems.add(new RehabPlanItem(appointInfoList.get(0), newDayView, appointInfoList.size(), TYPE_WORK));
                    }
                }
                // Carried into the next page so the boundary check above works again.
                oldDayView = info.getUpdateTime().substring(0, 10);
                if (info.getType() == TYPE_DIARY) {
                    DiaryInfo diaryInfo = mGson.fromJson(info.getContent(), DiaryInfo.class);
                    mItems.add(new DiaryItem(diaryInfo, info.getId(), "" + TYPE_DIARY, TYPE_DIARY));
                }
            }
        } else {
            // An empty page ends paging even if the reply suggested more.
            hasMoreItem = false;
        }
        // The map now includes days completed by this page.
        BaseEngine.singleton().getWorkspaceMgr().setRehabPlanMap(rehabPlanMap);
        if (hasMoreItem) {
            mItems.add(mMoreItem);
        }
        if (mAdapter == null) {
            mAdapter = new Adapter(mActivity);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the image picker for a single, 1:1-cropped, compressed image; the result arrives in
     * onActivityResult with request code 188.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(MainFragment.this)
                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(R.style.picture_default_style)//主题样式设置
                    .maxSelectNum(1)// 最大图片选择数
                    .minSelectNum(1)// 最小选择数
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(1)// 单选
                    .previewImage(true)// 是否可预览图片
                    .compressGrade(3)
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩
                    .compressMode(2)
                    .glideOverride(100, 100)// 显示大小
                    .compressMaxKB(1024)//压缩最大值kb
                    .rotateEnabled(true) // 裁剪是否可旋转图片
                    .scaleEnabled(true)// 裁剪是否可放大缩小图片
                    .enableCrop(true)// 是否裁剪
                    .withAspectRatio(1, 1)
                    .forResult(188);//结果回调onActivityResult code
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // Own profile: pick a new avatar; bound friend: open that friend's profile.
                if (canUpdateAvatar) {
                    onAddPicClickListener.onAddPicClick();
                } else {
                    Intent intent = new Intent(mActivity, UserInfoDetailActivity.class);
                    intent.putExtra("id", showUserInfo.getUserId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_add:
                // Diaries are added for the displayed profile; a successful return rebuilds the
                // list from the cache.
                Intent intent = new Intent(mActivity, AddDiaryActivity.class);
                intent.putExtra("id",showUserInfo.getUserId());
                startActivityForResult(intent, BaseConstant.REQUEST_CODE_ADD_DIARY);
                break;
            case R.id.rl_his_friends:
                Intent intent1 = new Intent(mActivity, ContactsActivity.class);
                intent1.putExtra("id",showUserInfo.getUserId());
                intent1.putExtra("tag", true);
                startActivity(intent1);
                break;
            case R.id.rl_recent_work:
                Intent intent2 = new Intent(mActivity, RecentWorkListActivity.class);
                intent2.putExtra("patient_id",showUserInfo.getUserId());
                startActivity(intent2);
                break;
            // Sends the text in mCommentInfo, prepared by clickComment; empty text is ignored. The
            // reply is handled by the comment-add receiver.
            case R.id.iv_send:
                String content = mEtCommentValue.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    mCommentInfo.setContent(content);
                    BaseEngine.singleton().getDiaryMgr().requestCommentAdd(mCommentInfo);
                }
                break;
            case R.id.tv_main_booking:
                // Booking opens only when the displayed profile has a non-zero role flag;
                // otherwise a tip is shown.
                Integer showRoleFlag = showUserInfo.getRoleFlag();
                if (showRoleFlag != null && showRoleFlag != 0){
                    startActivity(new Intent(mActivity, TableActivity.class));
                }else {
                    BaseConstant.showTipInfo(mActivity, "您还未在医院注册，请联系就诊的医院");
                }
                break;
            case R.id.tv_main_recovered:
                startActivity(new Intent(mActivity, RiskEnterListActivity.class));
                break;
            case R.id.tv_store:
                Intent intentWeb = new Intent(mActivity, StoreWebActivity.class);
                String loginUrl = Constant.STORE_URL;
                String token = BaseEngine.singleton().getConfig().getToken();
                String versionName = Utils.getVersion(mActivity);
                // The store page gets the session token as the eslupnek parameter, appType=2 and
                // the app version name as query parameters.
                intentWeb.putExtra("web_url", loginUrl + "?eslupnek=" + token + "&appType=2&version=" + versionName);
                intentWeb.putExtra("web_type", 1);
                startActivity(intentWeb);
                break;
            case R.id.tv_main_summary:
                Intent intent3 = new Intent(mActivity, TaskSummaryListActivity.class);
                intent3.putExtra("patient_id",showUserInfo.getUserId());
                startActivity(intent3);
                break;
        }
    }

    /**
     * Counts the passes in which updateUserInfo found no name; only the first one opens the
     * profile entry screen.
     */
    int jumpCount=0;

    /**
     * Requests the next page from mLastId. It runs only in state 0 and switches to state 3 before
     * the request; the workspace reply sets state 0 again.
     */
    private void onMore() {
        if (mState == 0) {
            setState(3, false, false);
            mMoreRequestId = MyEngine.singleton().getWorkspaceMgr().requestWorkspaceShow(mLastId + "", true);
        }
    }

    @Override
    public void pullScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headView != null) {
            int headerTop = Math.abs(headView.getTop());
            float alpha = 0.7f;
            if (headerTop < baseHeight) {
                alpha = (headerTop * 0.7f) / (baseHeight * 1.0f);
            }
            int alphaColor = (int) (100 * alpha * 2.55);
            mMainTitleBar.getBackground().setAlpha(alphaColor);
            mViewTop.setAlpha(alpha);
        }
        // The last row being visible, the list being idle and a trailing more row are all required
        // before onMore runs.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mState == 0) {
            List<BaseItem> items = mItems;
            if (items != null && items.size() > 0) {
                BaseItem item = items.get(items.size() - 1);
                if (item != null && item.type == getMoreType()) {
                    onMore();
                }
            }
        }
    }

    @Override
    public void refreshFinished() {
        if (isLoading) {
            BaseEngine.singleton().getConfig().setMyUserInfo(null);
            requestUserInfoId = MyEngine.singleton().getUserMgr().requestUserInfo();
            isLoading = false;
        }
    }

    @Override
    public void refreshing() {
        isLoading = true;
        mIvAdd.setImageResource(R.mipmap.ic_main_loading);
        Animation rotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        if (rotate != null) {
            mIvAdd.startAnimation(rotate);
        } else {
            mIvAdd.setAnimation(rotate);
            mIvAdd.startAnimation(rotate);
        }
    }

    @Override
    public void clickComment(CommentConfig commentConfig, CommentInfo commentInfo, boolean add) {
        mCommentInfo = commentInfo;
        if (add) {
            if (commentInfo.getType() == 2) {
                People info = commentInfo.getPreviewerInfo();
                if (info != null) {
                    mEtCommentValue.setHint("回复" + info.getName() + "：");
                }
            } else if (commentInfo.getType() == 1) {
                mEtCommentValue.setHint("发表评论");
            }
            updateEditTextBodyVisible(View.VISIBLE, commentConfig);
        } else {
            updateEditTextBodyVisible(View.GONE, commentConfig);
            BaseEngine.singleton().getDiaryMgr().requestCommentDelete(commentInfo);
        }
    }

    @Override
    public void clickPraise(int position, boolean isPraised) {
        optionPosition = position;
        DiaryItem diaryItem = (DiaryItem) mItems.get(position);
        if (diaryItem == null || diaryItem.mDiaryInfo == null) {
            return;
        }
        DiaryInfo diaryInfo = diaryItem.mDiaryInfo;
        mPraiseInfo = new PraiseInfo();
        mPraiseInfo.setDiaryId(diaryInfo.getId());
        mPraiseInfo.setUid(userInfo.getUserId());
        mPraiseInfo.setName(userInfo.getName());
        if (isPraised) {
            BaseEngine.singleton().getDiaryMgr().requestPraiseAdd(mPraiseInfo);
        } else {
            BaseEngine.singleton().getDiaryMgr().requestPraiseDelete(mPraiseInfo);
        }
    }

    @Override
    public void clickPraiseItem(PraiseInfo info) {
        Intent intent = new Intent();
        if (info.getType() == 1) {
            intent.setClass(mActivity, UserInfoDetailActivity.class);
            intent.putExtra("id", info.getUid());
        } else if (info.getType() == 2) {
            intent.setClass(mActivity, DoctorInfoActivity.class);
            intent.putExtra("id", info.getUid());
        }
        startActivity(intent);
    }

    /**
     * Records the selected diary row's height and, for replies, the distance from the chosen
     * comment's bottom to the row's bottom. The row's child index is circlePosition + 1 for the
     * header minus the first visible position; an off-screen row leaves the previous height in
     * place.
     */
    private void measureCircleItemHighAndCommentItemOffset(CommentConfig commentConfig) {
        if (commentConfig == null) {
            return;
        }
        int firstPosition = mListView.getFirstVisiblePosition();
        View selectCircleItem = mListView.getChildAt(commentConfig.circlePosition + 1 - firstPosition);
        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }

        if (commentConfig.commentType == CommentConfig.Type.REPLY) {
            DiaryCommentView commentLv = (DiaryCommentView) selectCircleItem.findViewById(R.id.tv_diary_comment);
            if (commentLv != null) {
                View selectCommentItem = commentLv.getChildAt(commentConfig.commentPosition);
                if (selectCommentItem != null) {
                    selectCommentItemOffset = 0;
                    //选中评论view距选中项底部的距离
                    View parentView = null;
                    // Walks from the comment up to the row, adding each parent's height minus the
                    // child's bottom. Example: a comment ending at 80 inside a 120-high comment
                    // view adds 40, and that view ending at 500 in a 560-high row adds 60, giving
                    // 100.
                    do {
                        int subItemBottom = selectCommentItem.getBottom();
                        parentView = (View) selectCommentItem.getParent();
                        if (parentView != null) {
                            selectCommentItemOffset += (parentView.getHeight() - subItemBottom);
                        }
                        selectCommentItem = parentView;
                    } while (parentView != null && parentView != selectCircleItem);
                }
            }
        }
    }

    /**
     * Stores the config (null unbinds the bar), sets visibility, re-measures the target row, then
     * shows the keyboard for VISIBLE or hides it for GONE.
     */
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        this.commentConfig = commentConfig;
        edittextbody.setVisibility(visibility);

        measureCircleItemHighAndCommentItemOffset(commentConfig);
        if (View.VISIBLE == visibility) {
            mEtCommentValue.requestFocus();
            CommonUtils.showSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        } else if (View.GONE == visibility) {
            CommonUtils.hideSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        }
    }

    /**
     * On each layout pass, keyboard height = root view height minus the visible frame height, with
     * the frame's top forced to the status bar height. Example: root 1920, status bar 60, visible
     * bottom 1100 gives 1920 - 1040 = 880. With no keyboard, bottom 1920 gives 60.
     */
    private void setViewTreeObserver() {
        usableHeightNow=computeUsableHeight(mActivity.findViewById(android.R.id.content));
        // 软键盘高度变化监听。同时根据软键盘的高度，自动调整listview到选中评论项的位置
        bodyLayout = (RelativeLayout) findViewById(R.id.bodyLayout);
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //获取当前界面可视部分
                        bodyLayout.getWindowVisibleDisplayFrame(r);
                        int statusBarH = Utils.getStatusBarHeight(mActivity);//状态栏高度
                        //获取屏幕的高度
                        int screenH = bodyLayout.getRootView().getHeight();
                        if (r.top != statusBarH) {
                            r.top = statusBarH;
                        }
                        //计算键盘高度
                        int keyboardH = screenH - (r.bottom - r.top);

                        // Only a change in keyboard height is handled, so ordinary layout passes
                        // do nothing.
                        if (keyboardH == currentKeyboardH) {//有变化时才处理
                            return;
                        }
                        currentKeyboardH = keyboardH;
                        screenHeight = screenH;//应用屏幕的高度
                        editTextBodyHeight = edittextbody.getHeight();
                        RelativeLayout activityRoot = (RelativeLayout) mActivity.findViewById(R.id.bottom_tab);
                        // Heights below the threshold count as "keyboard hidden"; the threshold is
                        // 200 instead of 150 when the usable height measured earlier is below the
                        // root height.
                        int txtHeight = 150;
                        if (usableHeightNow < screenH) {
                            txtHeight = 200;
                        }
                        Log.e("usableHeightNow", "" + usableHeightNow);

                        // Keyboard gone: close the comment bar and show the activity's bottom tab
                        // again. The activity layout must contain R.id.bottom_tab.
                        if (keyboardH < txtHeight) {
                            //隐藏布局
                            updateEditTextBodyVisible(View.GONE, null);
                            activityRoot.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Keyboard up: the tab is made INVISIBLE, keeping its space. The scroll is
                        // delayed 100ms and re-checks commentConfig, because the bar may close in
                        // between.
                        activityRoot.setVisibility(View.INVISIBLE);
                        if (mListView != null && commentConfig != null) {
                            mListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (commentConfig == null) {
                                        return;
                                    }
                                    // +1 skips the list header. The offset places the selected
                                    // row's top so it sits just above the comment bar.
                                    mListView.setSelectionFromTop(commentConfig.circlePosition + 1, getListviewOffset(commentConfig));
                                }
                            }, 100L);
                        }
                    }
                });
    }

    /**
     * Offset of the row's top from the list top for setSelectionFromTop. Example: screen 1920, row
     * 400, keyboard 880, bar 150, 20dp = 60 gives 1920-400-880-150+60 = 550. For a reply, adding
     * the comment's distance to the row bottom (say 100 → 650) moves the chosen comment to where
     * the row's bottom would have been.
     */
    private int getListviewOffset(CommentConfig commentConfig) {
        if (commentConfig == null) {
            return 0;
        }
        //这里如果对于ListView的adapter,若有多种Type的item,要注意index的取值
        int listviewOffset =
                screenHeight
                        - selectCircleItemH
                        - currentKeyboardH
                        - editTextBodyHeight
                        + Utils.dp2px(20, mActivity);
        if (commentConfig.commentType == CommentConfig.Type.REPLY) {
            //回复评论的情况
            listviewOffset = listviewOffset + selectCommentItemOffset;
        }
        Log.i("MainFragment", "listviewOffset : " + listviewOffset);
        return listviewOffset;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case only runs for RESULT_OK; cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case BaseConstant.REQUEST_CODE_ADD_DIARY:
                    CommonUtils.hideSoftInput(mActivity, mEtCommentValue);
                    // Rebuilds from the cache without a new request; the diary-add reply receiver
                    // requests fresh data separately.
                    updateList();
                    break;
                case 102:
                    CommonUtils.hideSoftInput(mActivity, mEtCommentValue);
                    // Without an edit flag, the returned DiaryInfo replaces the entry at the
                    // returned position in place; a missing DiaryInfo triggers a full reload
                    // instead. With the flag, the list is rebuilt from the cache.
                    boolean editUpdate = data.getBooleanExtra("edit_flag", false);
                    if (!editUpdate) {
                        DiaryInfo diaryInfo2 = (DiaryInfo) data.getSerializableExtra("data");
                        DiaryItem item2;
                        int tag = data.getIntExtra("tag", 0);
                        optionPosition = tag;
                        if (diaryInfo2 == null) {
                            BaseEngine.singleton().getConfig().setMyUserInfo(null);
                            requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", true);
                            return;
                        }
                        item2 = (DiaryItem) mItems.get(tag);
                        if (item2 != null) {
                            item2.mDiaryInfo = diaryInfo2;
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        updateList();
                    }
                    break;
                case BaseConstant.REQUEST_CODE_TO_USERINFO_ADD:
                    updateUserInfo();
                    // The hosting activity must be MainActivityNew, and its fourth fragment a
                    // MeFragment, or these casts throw.
                    List<Fragment> fragmentList = ((MainActivityNew) mActivity).getFragment();
                    if (fragmentList != null && fragmentList.size() > 0) {
                        MeFragment fragment = (MeFragment) fragmentList.get(3);
                        fragment.loadPatientInfo();
                    }
                    break;
                case 188:
                    List<LocalMedia> selectMediaList = PictureSelector.obtainMultipleResult(data);
                    // The picker requires at least one image, so the first result's crop output is
                    // the new avatar file. The OSS token request id is kept so the token receiver
                    // can start the upload.
                    mAvatarFile = selectMediaList.get(0).getCutPath();
                    mActivity.showWaitDialog();
                    requestOssId = UploadUtil.initOss(mActivity);
                    break;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hides any keyboard left over from another screen and re-measures the usable height used
        // as the keyboard threshold.
        CommonUtils.hideSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        usableHeightNow=computeUsableHeight(mActivity.findViewById(android.R.id.content));

    }


    /**
     * Returns the visible frame's bottom edge, which shrinks when a keyboard or navigation bar
     * takes space.
     */
    private int computeUsableHeight(View view) {
        Rect r = new Rect();
        //获取当前界面可视部分
        view.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
    /**
     * Chooses one banner state in priority order: uploading, then failed, then successful uploads
     * not yet opened, else hidden. Example: 3 uploading shows the uploading text with a spinner
     * and skips the rest. With 0 uploading, 0 failed and 2 unopened successes, the failed text is
     * set first and then replaced by the success text.
     */
    private void updateUpload() {
        int UplodingCount = 0;
        int UplodingFailCount = 0;
        int UplodingSuccessCount = 0;
        List<DiaryItem> uploadingList = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus(BaseConstant.uploading);
        if (uploadingList != null) {
            UplodingCount = uploadingList.size();
            mRlUpload.setVisibility(View.VISIBLE);
            mTvUpload.setText("正在上传" + UplodingCount + "条数据");
            mIvUpload.setImageResource(R.mipmap.ic_main_uploading);
            Animation rotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
            if (rotate != null) {
                mIvUpload.startAnimation(rotate);
            } else {
                mIvUpload.setAnimation(rotate);
                mIvUpload.startAnimation(rotate);
            }
        }
        if (UplodingCount == 0) {
            List<DiaryItem> uploadFailList = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus(BaseConstant.upload_fail);
            UplodingFailCount = uploadFailList.size();
            mRlUpload.setVisibility(View.VISIBLE);
            mTvUpload.setText(UplodingFailCount + "条记录上传失败");
            mIvUpload.setImageResource(R.mipmap.ic_main_upload_fail);
            mIvUpload.clearAnimation();
            uploadAuto(uploadFailList);
        }
        if (UplodingCount == 0 && UplodingFailCount == 0) {
            List<DiaryItem> uploadSuccessList = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus(BaseConstant.upload_success);
            for (DiaryItem item : uploadSuccessList) {
                if (!item.uploadSuccessClicked) {
                    UplodingSuccessCount++;
                }
            }
            if (UplodingSuccessCount > 0) {
                mRlUpload.setVisibility(View.VISIBLE);
                mTvUpload.setText("记录上传成功");
                mIvUpload.setImageResource(R.mipmap.ic_main_upload_success);
                mIvUpload.clearAnimation();
            }
        }
        if (UplodingCount == 0 && UplodingFailCount == 0 && UplodingSuccessCount == 0) {
            mRlUpload.setVisibility(View.GONE);
        }

    }

    private void uploadAuto(List<DiaryItem> uploadFailList) {
        for (DiaryItem item : uploadFailList) {
        }
    }


    @Override
    public void uploadSuccess(String name, String key, Object data) {
        key = Constant.OSS_URL_HEAD + name + key;
        MyEngine.singleton().getUserMgr().requestUpdateHead(key);
    }

    @Override
    public void uploadFail() {
        // Closes the dialog opened for the picked avatar, as UserInfoEditActivity does.
        mActivity.hideWaitDialog();
        Constant.showTipInfo(mActivity, R.string.upload_fail);
    }
}
