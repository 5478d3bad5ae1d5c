/*
 * Builds the signed-in user's home feed: a zooming pull-to-refresh list whose header shows the
 * profile, shortcut buttons and an upload-status banner, followed by workspace entries grouped by
 * day into a date header, at most one plan summary per day, and diary items. Workspace requests go
 * out through the engine singletons, and the registered message receivers match each reply against
 * requestId or mMoreRequestId before rebuilding the list (updateList) or appending a page
 * (onMoreInfos). Comment and praise actions from MainDiaryView store the pending comment or
 * praise, commentConfig and optionPosition before each request, and the reply handlers use those
 * fields to patch mItems in place. A global layout listener detects the soft keyboard and scrolls
 * the list so the diary being commented on sits just above the comment box. The day-grouping
 * fields persist between updateList and onMoreInfos, so a day that spans two pages gets a single
 * header.
 */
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
import com.health.client.common.BaseListFragment;
import com.health.client.common.DiaryDetailActivity;
import com.health.client.common.RecentWorkListActivity;
import com.health.client.common.UploadListActivity;
import com.health.client.common.WorkListActivity;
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
import com.health.client.common.utils.Utils;
import com.health.client.common.view.DiaryCommentView;
import com.health.client.common.view.MainDiaryView;
import com.health.client.common.view.MainTimeView;
import com.health.client.common.view.MainWorkView;
import com.health.client.common.view.PullToZoomListView;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.user.ContactsActivity;
import com.health.rehabair.user.DoctorInfoActivity;
import com.health.rehabair.user.R;
import com.health.rehabair.user.UserInfoDetailActivity;
import com.health.rehabair.user.appointment.TableActivity;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.utils.Constant;
import com.jalvofen.health.core.domain.common.Definition;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.common.People;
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
 * 用户首页列表Fragment
 */
public class UserInfoFragment extends BaseListFragment implements View.OnClickListener, 
        PullToZoomListView.OnRefreshOrMoreListener, MainDiaryView.OnOptionClickListener {
    /**
     * Item types for mItems. They also serve as the adapter's view types, so they must stay in the
     * range 0 to listViewTypeCount - 1. TYPE_WORK and TYPE_DIARY are also compared with
     * WorkspaceInfo.getType() to decide how an entry's JSON content is parsed.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_WORK = 1;
    public static final int TYPE_DIARY = 2;
    public static final int TYPE_MORE = 3;
    /**
     * Returned by getViewTypeCount. Android requires every value from getItemViewType, here
     * item.type, to be below this count.
     */
    private final int listViewTypeCount = 4; //Listview条目类型

    private View headView;
    private TitleBar mMainTitleBar;
    private ImageView mIvTopImage, mIvAvatar, mIvAdd, mIvSend, mIvUpload;
    private TextView mTvName, mTvAgeSex, mTvTitle, mTvUpload, mTvStore;
    private TextView mTvMainBooking, mTvMainWork, mTvMainSummary;    //工作计划，预约，总结
    private View mViewTop;
    private RelativeLayout mRlUpload, mRlHisFriends;
    private Adapter mAdapter;
    /**
     * Header scroll distance in pixels (120dp) over which pullScroll fades the title bar in. It is
     * set in setupHead.
     */
    private int baseHeight;
    /**
     * Loaded from getMyUserInfo. It fills the header and supplies the user id for the shortcut
     * intents in onClick.
     */
    private UserInfo myUserInfo;
    /**
     * Loaded from getUserInfo. It supplies the uid and name for praises built in clickPraise.
     */
    private UserInfo userInfo;
    /**
     * Set by refreshing and consumed by refreshFinished, so each pull-to-refresh sends a single
     * first-page request.
     */
    private boolean isLoading = false;
    /**
     * Set by every call to updateEditTextBodyVisible and null while the comment box is hidden. The
     * comment reply handlers and the delayed scroll skip their work when it is null.
     */
    private CommentConfig commentConfig;
    private Gson mGson = GsonUtil.createGson();
    /**
     * Comment passed to clickComment. The add reply gives this same object its server id and
     * appends it, and the delete reply removes it from the diary's comment list.
     */
    private CommentInfo mCommentInfo;
    /**
     * Praise built by clickPraise. The praise reply handlers add it, or remove the entry with its
     * uid, at optionPosition.
     */
    private PraiseInfo mPraiseInfo;
    private boolean isClickComment = false;
    /**
     * Id of the latest full-list workspace request. A workspace reply that matches neither this
     * nor mMoreRequestId is ignored.
     */
    private int requestId;
    private RelativeLayout edittextbody;
    private EditText mEtCommentValue;
    /**
     * Keyboard layout metrics in pixels. setViewTreeObserver and
     * measureCircleItemHighAndCommentItemOffset fill them, and getListviewOffset combines them.
     */
    private int screenHeight;
    private int editTextBodyHeight;
    private int currentKeyboardH;
    private int selectCircleItemH;
    private int selectCommentItemOffset;
    /**
     * Formats today's date as yyyy-MM-dd. Day grouping compares the first 10 characters of each
     * updateTime, so those timestamps must begin in the same form.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Cursor for collecting appointments per day: oldDay is the day of the previous entry and
     * newDay the current one. It carries over from updateList into onMoreInfos.
     */
    String oldDay = "", newDay = "";
    /**
     * Cursor for emitting date headers, kept apart from oldDay/newDay. It also carries across
     * pages, so the next page continues the same day without a duplicate header.
     */
    String oldDayView = "", newDayView = "";
    /**
     * Appointments collected for the day currently being grouped. The list is stored in
     * rehabPlanMap once the day changes.
     */
    List<AppointInfo> rehabPlanList = new ArrayList<>();
    /**
     * Maps a yyyy-MM-dd day to that day's appointments. It is rebuilt in updateList, extended in
     * onMoreInfos, and passed to the workspace manager after each build.
     */
    private HashMap<String, List<AppointInfo>> rehabPlanMap;
    private RelativeLayout bodyLayout;
    /**
     * Bottom edge of the window's visible frame, recorded in initView and onResume. The keyboard
     * listener compares it with the root height to choose its detection threshold.
     */
    int usableHeightNow = 0;
    int startIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Sends the first-page workspace request. Only the reply carrying this id rebuilds the
        // list in the API_USER_WORKSPACE_SHOW receiver.
        requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", false);
    }

    @Override
    protected void initView() {
        super.initView();

        // mListView comes from the base class and is cast to PullToZoomListView. Scroll callbacks
        // arrive in pullScroll, and refresh callbacks arrive in refreshing and refreshFinished.
        mListView = (ListView) findViewById(R.id.list);
        ((PullToZoomListView) mListView).setOnScrollListener(this);
        ((PullToZoomListView) mListView).setOnRefreshOrMoreListener(this);
        // While the comment box is open, any touch on the list closes it (see onTouchListener).
        mListView.setOnTouchListener(onTouchListener);

        mMainTitleBar = (TitleBar) findViewById(R.id.main_title_bar);
        // The bar colour is set but the background alpha is zeroed, so the bar starts fully
        // transparent over the header image. pullScroll raises the alpha as the header scrolls
        // away.
        mMainTitleBar.setBackgroundColor(Color.parseColor("#FEA33F"));
        mMainTitleBar.getBackground().setAlpha(0);
        mMainTitleBar.setTitle(R.string.app_name);
        mTvTitle = (TextView) mMainTitleBar.getTitleView();
        mTvTitle.setTextColor(Color.WHITE);
        mTvTitle.setAlpha(0);

        mTvTitle = (TextView) mMainTitleBar.getTitleView();
        mTvTitle.setTextColor(Color.WHITE);
        mMainTitleBar.findViewById(R.id.view_title_bottom).setAlpha(0);
        // The left tool is used as a back button that finishes the host activity.
        ImageView leftTool = (ImageView) mMainTitleBar.setLeftTool(1);
        leftTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mViewTop = findViewById(R.id.view_top);
        mViewTop.setAlpha(0);

        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mIvAdd.setOnClickListener(this);

        edittextbody = (RelativeLayout) findViewById(R.id.editTextBodyLl);
        mEtCommentValue = (EditText) findViewById(R.id.et_comment_value);
        mIvSend = (ImageView) findViewById(R.id.iv_send);
        mIvSend.setOnClickListener(this);

        userInfo = MyEngine.singleton().getConfig().getUserInfo();

        // setupHead must run before updateList and updateUpload. It adds the list header and
        // creates the views they write to, such as mRlUpload and mTvUpload.
        setupHead();
        updateList();
        updateUserInfo();
        mListView.setAdapter(mAdapter);
        setViewTreeObserver();

        // Baseline taken before any keyboard is shown. It is refreshed in onResume.
        usableHeightNow = this.computeUsableHeight(mActivity.findViewById(android.R.id.content));

        updateUpload();
        // The upload banner refreshes whenever an "action.upload" broadcast arrives. The receiver
        // is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.upload");
        mActivity.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any keyboard left open on return to this screen. The usable height is then
        // re-measured because the window may have changed meanwhile.
        CommonUtils.hideSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        usableHeightNow = this.computeUsableHeight(mActivity.findViewById(android.R.id.content));
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.upload")) {
                updateUpload();
            }
        }
    };

    // 显示上传中、上传失败、上传成功的记录状态
    private void updateUpload() {
        int uNumber = 0;
        List<DiaryItem> uList = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus(BaseConstant.uploading);
        if (uList != null) {
            uNumber = uList.size();
            mRlUpload.setVisibility(View.VISIBLE);
            mTvUpload.setText("正在上传" + uNumber + "条数据");
            mIvUpload.setImageResource(R.mipmap.ic_main_uploading);
            // The spinning rotate_anim marks uploads in progress. The failed and succeeded states
            // clear it.
            Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
            if (null != operatingAnim) {
                mIvUpload.startAnimation(operatingAnim);
            } else {
                mIvUpload.setAnimation(operatingAnim);
                mIvUpload.startAnimation(operatingAnim);
            }
        }

        if (uNumber == 0) {
            List<DiaryItem> uploadAutoList = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus(BaseConstant.upload_fail);
            uNumber = uploadAutoList.size();
            mRlUpload.setVisibility(View.VISIBLE);
            mTvUpload.setText(uNumber + "条记录上传失败");
            mIvUpload.setImageResource(R.mipmap.ic_main_upload_fail);
            mIvUpload.clearAnimation();
            uploadAuto(uploadAutoList);
        }

        if (uNumber == 0) {
            List<DiaryItem> uFinishList = BaseEngine.singleton().getDiaryMgr().getUploadDiaryListByStatus(BaseConstant.upload_success);
            uNumber = uFinishList.size();
            mRlUpload.setVisibility(View.VISIBLE);
            mTvUpload.setText("记录上传成功");
            mIvUpload.setImageResource(R.mipmap.ic_main_upload_success);
            mIvUpload.clearAnimation();
        }

        if (uNumber == 0) {
            mRlUpload.setVisibility(View.GONE);
        }
    }

    private void uploadAuto(List<DiaryItem> uploadAutoList) {
        for (DiaryItem diaryItem : uploadAutoList) {
        }
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the dismissing touch, so that tap neither scrolls the list
            // nor clicks a row.
            if (edittextbody.getVisibility() == View.VISIBLE) {
                updateEditTextBodyVisible(View.GONE, null);
                return true;
            }
            return false;
        }
    };

    // 计算当前Window的可用高度
    private int computeUsableHeight(View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onRegisterMsgReceiver() {
        // 工作计划
        registerMsgReceiver(CommonAPI.API_USER_WORKSPACE_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Asks for the unread comment count. Its reply only redraws the list (see
                // API_COMMENT_UNREAD_COUNT_GET).
                BaseEngine.singleton().getDiaryMgr().requestCommentUnreadCount();
                // Restores the camera icon that refreshing replaced with a spinning loading icon.
                mIvAdd.setImageResource(R.mipmap.ic_main_camera);
                mIvAdd.clearAnimation();

                Bundle bundle = msg.getData();
                boolean hasMore = false;
                int requestId = bundle.getInt("requestId", 0);

                // Drops replies to requests this fragment did not send or has since replaced, such
                // as an older refresh.
                if (UserInfoFragment.this.requestId != requestId && mMoreRequestId != requestId) {
                    return;
                }

                // Returns the list to the idle state, so pullScroll can trigger onMore again.
                setState(0, false, false);

                boolean isLoadMore = false;
                // mMoreRequestId must be non-zero here because 0 is also the default that
                // bundle.getInt returns for a missing id.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isLoadMore = true;
                }
                List<WorkspaceInfo> list = null;
                if (isMsgOK(msg)) {
                    if (isLoadMore) {
                        ListRes res = (ListRes) msg.obj;
                        if (res != null) {
                            list = res.getList();
                        }

                        int count = bundle.getInt("count", 0);

                        // A page at least as long as the requested count implies more data. For
                        // example, with count 20 and 20 entries returned, a more item is appended.
                        if (list != null && list.size() >= count) {
                            hasMore = true;
                        }
                    }

                    if (isLoadMore) {
                        onMoreInfos(list, hasMore);
                    } else {
                        // A full reload ignores msg.obj and rebuilds from the list the workspace
                        // manager holds.
                        updateList();
                    }

                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
                BaseEngine.singleton().getDiaryMgr().requestCommentUnreadCount();
            }
        });

        // 删除用户的日记
        registerMsgReceiver(CommonAPI.API_DIARY_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // After a diary is deleted, the first page is fetched again and the comment
                    // box is closed.
                    requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", false);
                    updateEditTextBodyVisible(View.GONE, null);
                } else {
                    BaseConstant.showError(mActivity, msg);
                }
            }
        });

        // 增加用户的日记
        registerMsgReceiver(CommonAPI.API_DIARY_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", false);
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });

        // 评论
        registerMsgReceiver(CommonAPI.API_COMMENT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // A null config means the comment box was closed after the request went out,
                    // so the reply is not applied.
                    if (commentConfig == null) {
                        return;
                    }
                    InfoRes res = (InfoRes) msg.obj;
                    if (res != null) {
                        // Stores the server-assigned id on the local comment, so a later delete of
                        // this same object can refer to it.
                        mCommentInfo.setId((String) res.getInfo());
                    }
                    // circlePosition indexes mItems directly, as an adapter position without the
                    // header. The item at that index must be a DiaryItem.
                    List<CommentInfo> list = ((DiaryItem) mItems.get(commentConfig.circlePosition)).mDiaryInfo.getCommentList();
                    if (list == null) {
                        list = new ArrayList<>();
                        ((DiaryItem) mItems.get(commentConfig.circlePosition)).mDiaryInfo.setCommentList(list);
                    }
                    list.add(mCommentInfo);
                    mAdapter.notifyDataSetChanged();
                    mEtCommentValue.setText("");
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });

        // 删除评论
        registerMsgReceiver(CommonAPI.API_COMMENT_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    if (commentConfig == null) {
                        return;
                    }
                    ((DiaryItem) mItems.get(commentConfig.circlePosition)).mDiaryInfo.getCommentList().remove(mCommentInfo);
                    mAdapter.notifyDataSetChanged();
                    mEtCommentValue.setText("");
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });

        // 点赞
        registerMsgReceiver(CommonAPI.API_PRAISE_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Index 0 of mItems is always a TimeItem when the list is built by updateList,
                    // so 0 is treated as no diary selected.
                    if (optionPosition == 0) {
                        return;
                    }
                    List<PraiseInfo> list = ((DiaryItem) mItems.get(optionPosition)).mDiaryInfo.getPraiseList();
                    if (list == null) {
                        list = new ArrayList<>();
                        ((DiaryItem) mItems.get(optionPosition)).mDiaryInfo.setPraiseList(list);
                    }
                    list.add(mPraiseInfo);
                    mAdapter.notifyDataSetChanged();
                    updateEditTextBodyVisible(View.GONE, null);
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });

        // 删除点赞
        registerMsgReceiver(CommonAPI.API_PRAISE_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    if (optionPosition == 0) {
                        return;
                    }
                    List<PraiseInfo> list = ((DiaryItem) mItems.get(optionPosition)).mDiaryInfo.getPraiseList();
                    if (mPraiseInfo != null) {
                        // Removes the first praise whose uid matches the pending one. The break
                        // right after the removal ends the for-each before it can advance over the
                        // modified list, which would throw ConcurrentModificationException.
                        for (PraiseInfo praiseInfo : list) {
                            if (mPraiseInfo.getUid().equals(praiseInfo.getUid())) {
                                list.remove(praiseInfo);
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

        // 读取未读评论数
        registerMsgReceiver(CommonAPI.API_COMMENT_UNREAD_COUNT_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // The handler only redraws the list; it does not read the count from the
                    // reply.
                    InfoRes info = (InfoRes) msg.obj;
                    if (info == null) {
                        return;
                    }

                    if (info != null && mItems != null && mItems.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(mActivity, msg);
                }
            }
        });
    }

    private void setupHead() {
        // The header holds the top image, avatar, name, age and sex, the shortcut buttons and the
        // upload banner. Because it is added as a list header, adapter positions are offset by one
        // in the ListView, which is why the scroll code adds 1 to circlePosition.
        headView = LayoutInflater.from(mActivity).inflate(R.layout.main_list_head_user, null);
        headView.findViewById(R.id.tv_main_booking).setOnClickListener(this);
        headView.findViewById(R.id.tv_main_report).setOnClickListener(this);
        headView.findViewById(R.id.tv_main_work).setOnClickListener(this);
        headView.findViewById(R.id.tv_main_summary).setOnClickListener(this);
        mIvTopImage = (ImageView) headView.findViewById(R.id.iv_top_image);
        mIvAvatar = (ImageView) headView.findViewById(R.id.iv_avatar);
        mIvAvatar.setOnClickListener(this);
        mTvName = (TextView) headView.findViewById(R.id.tv_name);
        mTvAgeSex = (TextView) headView.findViewById(R.id.tv_age_sex);

        RelativeLayout rlTop = (RelativeLayout) headView.findViewById(R.id.rl_top);
        mTvUpload = (TextView) headView.findViewById(R.id.tv_upload);
        mRlUpload = (RelativeLayout) headView.findViewById(R.id.rl_upload);
        mIvUpload = (ImageView) headView.findViewById(R.id.iv_upload);
        mRlHisFriends = (RelativeLayout) headView.findViewById(R.id.rl_his_friends);
        mRlHisFriends.setOnClickListener(this);
        // The title bar reaches full fade after the header has scrolled by 120dp.
        baseHeight = Utils.dp2px(120, mActivity);
        ((PullToZoomListView) mListView).setHeaderImage(mIvTopImage);
        // Passing false makes the header row not selectable as a list item.
        mListView.addHeaderView(headView, null, false);

        mRlUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UploadListActivity.class);
                // Tapping the banner while it shows the success text also hides it. In the other
                // states the banner stays after the upload list opens.
                if (mTvUpload.getText().equals("记录上传成功")) {
                    mRlUpload.setVisibility(View.GONE);
                }
                startActivity(intent);
            }
        });
    }

    private void updateUserInfo() {
        myUserInfo = MyEngine.singleton().getConfig().getMyUserInfo();
        if (myUserInfo != null) {
            Utils.setValue(myUserInfo.getName(), mTvName);

            if (!TextUtils.isEmpty(myUserInfo.getBirthday())) {
                // The age comes from the birthday through Utils.birthdayToAge. If there is no
                // birthday, the text is cleared.
                mTvAgeSex.setText("" + Utils.birthdayToAge(myUserInfo.getBirthday()));
            } else {
                mTvAgeSex.setText("");
            }

            // A null gender is read as 0 before it is compared with the male and female constants.
            // When neither matches, no icon is shown.
            int gender = myUserInfo.getGender() != null ? myUserInfo.getGender() : 0;
            if (Definition.USER_MAN == gender) {
                mTvAgeSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_main_male, 0);
            } else if (Definition.USER_WOMAN == gender) {
                mTvAgeSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_main_female, 0);
            } else {
                mTvAgeSex.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The default avatar covers loading, failure and an empty URI. Images are cached in
            // memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for
            // ARGB_8888), and drawn with 6px rounded corners.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default_avatar)
                    .showImageOnFail(R.mipmap.ic_default_avatar)
                    .showImageForEmptyUri(R.mipmap.ic_default_avatar)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(6))
                    .build();
            ImageLoader.getInstance().displayImage(myUserInfo.getPortrait(), mIvAvatar, options);
        }
    }

    /**
     * Rebuilds mItems in two passes over the manager's workspace list. Pass one groups each
     * TYPE_WORK entry's AppointInfo by day, storing a day's list once the next day starts. The
     * last day is stored only when no further page exists, because the next page may continue that
     * day. Pass two emits a TimeItem per new day, followed by one RehabPlanItem for that day's
     * first appointment with the day's count, and then a DiaryItem for each diary entry. Example:
     * days A(work), A(diary), B(work) on a short page give Time A, Plan A(1), Diary, Time B, Plan
     * B(1).
     */
    private void updateList() {
        List<WorkspaceInfo> list = MyEngine.singleton().getWorkspaceMgr().getWorkspaceInfoList();
        List<BaseItem> items = new ArrayList<>();
        String nowDay = dayFormat.format(new Date());
        rehabPlanList = new ArrayList<>();
        rehabPlanMap = new HashMap<>();
        oldDay = "";
        newDay = "";
        oldDayView = "";
        newDayView = "";
        boolean isMore = false;

        if (list != null && list.size() > 0) {
            // The last entry's id, parsed as a long, becomes the paging cursor that onMore sends.
            mLastId = Long.parseLong(list.get(list.size() - 1).getId());
            // A full page (MAX_REQUEST_COUNT entries or more) means another page may exist.
            isMore = list.size() >= WorkspaceMgr.MAX_REQUEST_COUNT;
            for (WorkspaceInfo info : list) {
                // updateTime must be at least 10 characters long; its first 10 characters form the
                // day key.
                newDay = info.getUpdateTime().substring(0, 10);
                if (!TextUtils.isEmpty(oldDay) && !oldDay.equals(newDay)) {
                    rehabPlanMap.put(oldDay, rehabPlanList);
                    rehabPlanList = new ArrayList<>();
                }
                oldDay = info.getUpdateTime().substring(0, 10);
                if (info.getType() == TYPE_WORK) {
                    AppointInfo appoint = mGson.fromJson(info.getContent(), AppointInfo.class);
                    rehabPlanList.add(appoint);
                }
            }
            if (!isMore && newDay.equals(list.get(list.size() - 1).getUpdateTime().substring(0, 10))) {
                rehabPlanMap.put(newDay, rehabPlanList);
            }

            for (WorkspaceInfo info : list) {
                newDayView = info.getUpdateTime().substring(0, 10);
                // This is true on a new day. A time header is then followed by one plan
                // item summarising that day's first appointment and its count.
                if (!oldDayView.equals(newDayView)) {
                    items.add(new TimeItem(newDayView, 0));
                    // This local list shadows the rehabPlanList field and only reads the stored
                    // group for the day.
                    List<AppointInfo> rehabPlanList = rehabPlanMap.get(newDayView);
                    if (rehabPlanList != null && rehabPlanList.size() > 0) {
                        items.add(new RehabPlanItem(rehabPlanList.get(0), newDayView, rehabPlanList.size(), 1));
                    }
                }
                oldDayView = info.getUpdateTime().substring(0, 10);
                if (info.getType() == TYPE_DIARY) {
                    DiaryInfo diary = mGson.fromJson(info.getContent(), DiaryInfo.class);
                    items.add(new DiaryItem(diary, TYPE_DIARY));
                }
            }
        }
        // The day map is passed to the workspace manager after each rebuild.
        BaseEngine.singleton().getWorkspaceMgr().setRehabPlanMap(rehabPlanMap);

        // The more item is appended only when the list is non-empty and the page was full.
        // pullScroll looks for it as the last item.
        if (items.size() > 0 && isMore) {
            items.add(mMoreItem);
        }
        mItems = items;

        // The first call creates the adapter; later calls only notify it of the new mItems.
        if (mAdapter == null) {
            mAdapter = new Adapter(mActivity);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (mItems != null && mItems.size() > 0) {
            // The empty view is shown only when no items were built.
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }

    // 分页加载
    private void onMoreInfos(List<WorkspaceInfo> list, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; --i) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.type == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }

        if (list != null && list.size() > 0) {
            mLastId = Long.parseLong(list.get(list.size() - 1).getId());
            for (WorkspaceInfo info : list) {
                newDay = info.getUpdateTime().substring(0, 10);
                if (!oldDay.equals(newDay)) {
                    rehabPlanMap.put(oldDay, rehabPlanList);
                    rehabPlanList = new ArrayList<>();
                }
                oldDay = info.getUpdateTime().substring(0, 10);
                if (info.getType() == TYPE_WORK) {
                    AppointInfo appoint = mGson.fromJson(info.getContent(), AppointInfo.class);
                    rehabPlanList.add(appoint);
                }
            }

            if (!more && newDay.equals(list.get(list.size() - 1).getUpdateTime().substring(0, 10))) {
                rehabPlanMap.put(newDay, rehabPlanList);
            }

            // Handles a previous page that ended on a bare date header: that day's appointments
            // had not yet been stored, so no plan item followed the header. newDayView still names
            // that day, and its plan summary is appended now. If diaries already followed the
            // header, no plan item is added here.
            if (mItems.get(mItems.size() - 1).type == TYPE_TIME) {
                List<AppointInfo> rehabPlanList = rehabPlanMap.get(newDayView);
                if (rehabPlanList != null && rehabPlanList.size() > 0) {
                    mItems.add(new RehabPlanItem(rehabPlanList.get(0), newDayView, rehabPlanList.size(), 1));
                }
            }

            // oldDayView carries over from the previous page, so entries continuing the same day
            // do not add a second header.
            for (WorkspaceInfo info : list) {
                newDayView = info.getUpdateTime().substring(0, 10);
                if (!oldDayView.equals(newDayView)) {
                    mItems.add(new TimeItem(newDayView, 0));
                    List<AppointInfo> rehabPlanList = rehabPlanMap.get(newDayView);
                    if (rehabPlanList != null && rehabPlanList.size() > 0) {
                        mItems.add(new RehabPlanItem(rehabPlanList.get(0), newDayView, rehabPlanList.size(), 1));
                    }
                }
                oldDayView = info.getUpdateTime().substring(0, 10);
                if (info.getType() == TYPE_DIARY) {
                    DiaryInfo diary = mGson.fromJson(info.getContent(), DiaryInfo.class);
                    mItems.add(new DiaryItem(diary, TYPE_DIARY));
                }
            }

        }
        BaseEngine.singleton().getWorkspaceMgr().setRehabPlanMap(rehabPlanMap);

        // Unlike updateList, this decision uses the flag computed by the reply handler.
        if (more) {
            mItems.add(mMoreItem);
        }

        if (mAdapter == null) {
            mAdapter = new Adapter(mActivity);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 跳转 预约
            case R.id.tv_main_booking:
                // Opens the appointment table. Every other branch except iv_send reads myUserInfo
                // for the user id.
                Intent intent = new Intent(mActivity, TableActivity.class);
                startActivity(intent);
                break;
            // 跳转 总结
            case R.id.tv_main_summary: {
                intent = new Intent(mActivity, TaskSummaryListActivity.class);
                intent.putExtra("patient_id", myUserInfo.getUserId());
                startActivity(intent);
            }
            break;
            // 跳转 工作计划
            case R.id.tv_main_work:
                intent = new Intent(mActivity, RecentWorkListActivity.class);
                intent.putExtra("patient_id", myUserInfo.getUserId());
                startActivity(intent);
                break;
            case R.id.iv_add:
                // 添加日记
                intent = new Intent(mActivity, AddDiaryActivity.class);
                intent.putExtra("id", myUserInfo.getUserId());
                // The add-diary result returns to onActivityResult under REQUEST_CODE_ADD_DIARY,
                // which rebuilds the list.
                startActivityForResult(intent, BaseConstant.REQUEST_CODE_ADD_DIARY);
                break;
            case R.id.iv_avatar: {
                intent = new Intent(mActivity, UserInfoDetailActivity.class);
                intent.putExtra("id", myUserInfo.getUserId());
                startActivity(intent);
            }
            break;
            case R.id.iv_send: {
                // Sends only non-empty text on the comment that clickComment stored. The
                // API_COMMENT_ADD reply appends it to the diary.
                if(!TextUtils.isEmpty(mEtCommentValue.getText().toString())){
                    mCommentInfo.setContent(mEtCommentValue.getText().toString());
                    BaseEngine.singleton().getDiaryMgr().requestCommentAdd(mCommentInfo);
                }
            }
            break;
            case R.id.rl_his_friends: {
                Intent intent2 = new Intent(mActivity, ContactsActivity.class);
                intent2.putExtra("id", myUserInfo.getUserId());
                intent2.putExtra("tag", true);
                startActivity(intent2);
            }
            break;
        }
    }

    /**
     * Runs only in state 0. State 3 marks a page load in progress, so repeated scroll events do
     * not resend; the workspace reply sets the state back to 0.
     */
    private void onMore() {
        if (mState == 0) {
            setState(3, false, false);

            mMoreRequestId = MyEngine.singleton().getWorkspaceMgr().requestWorkspaceShow(mLastId + "", false);
        }
    }

    /**
     * Index in mItems of the diary last praised or returned from the detail screen.
     */
    private int optionPosition;

    /**
     * With isEdit true, opens the comment box with a hint: a reply hint naming the person for type
     * 2, or the plain comment hint for type 1. For any other type, the previous hint stays. With
     * isEdit false, it closes the box and asks for the comment to be deleted at once.
     */
    @Override
    public void clickComment(CommentConfig config, CommentInfo info, boolean isEdit) {
        mCommentInfo = info;
        if (isEdit) {
            if (mCommentInfo.getType().intValue() == 2){
                People previewerInfo = mCommentInfo.getPreviewerInfo();
                if(previewerInfo != null){
                    mEtCommentValue.setHint("回复"+previewerInfo.getName()+"：");
                }
            }else if (mCommentInfo.getType().intValue() == 1){
                mEtCommentValue.setHint("发表评论");
            }
            updateEditTextBodyVisible(View.VISIBLE, config);
        } else {
            updateEditTextBodyVisible(View.GONE, config);
            BaseEngine.singleton().getDiaryMgr().requestCommentDelete(mCommentInfo);
        }
    }

    /**
     * The position indexes mItems and must hold a DiaryItem. The praise is built as the current
     * user, and the praise reply handlers apply it at optionPosition.
     */
    @Override
    public void clickPraise(int position, boolean isAdd) {
        optionPosition = position;
        DiaryItem item = (DiaryItem) mItems.get(position);
        if (item != null && item.mDiaryInfo != null) {
            DiaryInfo diary = item.mDiaryInfo;
            mPraiseInfo = new PraiseInfo();
            mPraiseInfo.setDiaryId(diary.getId());
            mPraiseInfo.setUid(userInfo.getUserId());
            mPraiseInfo.setName(userInfo.getName());
            if (isAdd) {
                BaseEngine.singleton().getDiaryMgr().requestPraiseAdd(mPraiseInfo);
            } else {
                BaseEngine.singleton().getDiaryMgr().requestPraiseDelete(mPraiseInfo);
            }
        }
    }

    @Override
    public void clickPraiseItem(PraiseInfo info) {
        Intent intent = new Intent();

        // Type 1 opens the user detail screen and type 2 the doctor detail screen, each with the
        // praiser's uid.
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
     * The title bar alpha grows linearly with the header's scroll distance, up to 0.8. Example:
     * baseHeight 360px and top 180 give alpha 0.4, so the background alpha is (int)(0.4 * 100 *
     * 2.55) = 102 of 255.
     */
    @Override
    public void pullScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headView != null) {
            int top = Math.abs(headView.getTop());
            float alpha = 0.8f;
            if (top < baseHeight) {
                alpha = ((float) top * 0.8f) / ((float) baseHeight * 1.0f);
            }
            int val = (int) (alpha * 100 * 2.55);

            mMainTitleBar.getBackground().setAlpha(val);
            mViewTop.setAlpha(alpha);
            mTvTitle.setAlpha(alpha);
        }

        // When the last row is visible, the list is idle, and the final item is the more item, the
        // next page is requested.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mState == 0) {
            List<BaseItem> list = mItems;
            if (list != null && list.size() > 0) {
                BaseItem item = list.get(list.size() - 1);
                if (item != null && item.type == TYPE_MORE) {
                    onMore();
                }
            }
        }
    }

    @Override
    public void refreshFinished() {
        // Acts only after refreshing has set the flag, and clears it, so one pull sends one
        // first-page request.
        if (isLoading) {
            requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", false);
            isLoading = false;
        }
    }

    @Override
    public void refreshing() {
        // Swaps the add button for a spinning loading icon. The workspace reply restores the
        // camera icon and clears the animation.
        isLoading = true;
        mIvAdd.setImageResource(R.mipmap.ic_main_loading);
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        if (null != operatingAnim) {
            mIvAdd.startAnimation(operatingAnim);
        } else {
            mIvAdd.setAnimation(operatingAnim);
            mIvAdd.startAnimation(operatingAnim);
        }
    }

    /**
     * Reads the fragment's mItems directly, so positions here exclude the list header. Each row is
     * bound to a custom view chosen by item.type.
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
        public int getViewTypeCount() {
            return listViewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // The view type is the item's own type, so ListView hands back a recycled view only to
            // a row of the same type.
            return item.type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            View v = convertView;
            if (v == null) {
                if (item.type == TYPE_TIME) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.main_list_time, parent, false);
                } else if (item.type == TYPE_WORK) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.main_list_work, parent, false);
                } else if (item.type == TYPE_DIARY) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.main_list_diary, parent, false);
                } else {
                    // Every other type, the more item here, uses the loading-row layout, with a
                    // holder tagged onto it that keeps its progress bar.
                    v = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                    BaseConstant.MoreItemHolder moreItemHolder = new BaseConstant.MoreItemHolder();
                    moreItemHolder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(moreItemHolder);
                }
            }

            if (item.type == TYPE_TIME) {
                TimeItem ti = (TimeItem) item;
                // The casts rely on the root of each inflated layout being the matching custom
                // view class.
                MainTimeView mainTimeView = (MainTimeView) v;
                mainTimeView.setInfo(ti, position);
            } else if (item.type == TYPE_WORK) {
                final RehabPlanItem info = (RehabPlanItem) item;
                MainWorkView mainWorkView = (MainWorkView) v;
                mainWorkView.setInfo(info, true);
                // A plan row opens the work list for its date.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, WorkListActivity.class);
                        intent.putExtra("time", info.date);
                        startActivity(intent);
                    }
                });
            } else if (item.type == TYPE_DIARY) {
                final DiaryItem info = (DiaryItem) item;
                MainDiaryView diaryView = (MainDiaryView) v;
                diaryView.setInfo(info, position);
                diaryView.setOnOptionClickListener(UserInfoFragment.this);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, DiaryDetailActivity.class);
                        intent.putExtra("data", info.mDiaryInfo);
                        // The row position goes out as "tag" and comes back in onActivityResult
                        // under request code 102, where it selects the diary to update.
                        intent.putExtra("tag", position);
                        intent.putExtra("work_id", info.workId);
                        startActivityForResult(intent, 102);
                    }
                });
            }
            return v;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // After a diary is added, the list is rebuilt from the manager's cached list; no
                // request is sent here.
                case BaseConstant.REQUEST_CODE_ADD_DIARY:
                    CommonUtils.hideSoftInput(this.mActivity, mEtCommentValue);
                    updateList();
                    break;
                case 102: {
                    CommonUtils.hideSoftInput(this.mActivity, mEtCommentValue);
                    // Without the edit flag, only the returned diary is replaced at the returned
                    // position, and a null diary triggers a full refetch instead. With the flag,
                    // the list is rebuilt from the cache.
                    boolean editUpdate = data.getBooleanExtra("edit_flag", false);
                    if (!editUpdate) {
                        DiaryInfo info = (DiaryInfo) data.getSerializableExtra("data");
                        optionPosition = data.getIntExtra("tag", 0);
                        if (info == null) {
                            requestId = BaseEngine.singleton().getWorkspaceMgr().requestWorkspaceShow("", false);
                            break;
                        }
                        DiaryItem diaryItem = (DiaryItem) mItems.get(optionPosition);
                        if (diaryItem != null)
                            diaryItem.mDiaryInfo = info;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        updateList();
                    }
                }
                break;

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        mActivity.unregisterReceiver(mBroadcastReceiver);
        // This clears the cached user info on leaving.
        BaseEngine.singleton().getConfig().setMyUserInfo(null);
    }

    @Override
    protected int getMoreType() {
        // TYPE_MORE is the type that pullScroll and onMoreInfos look for on the trailing item.
        return TYPE_MORE;
    }

    @Override
    protected void onImageLoaded(View v, int position, String url, int index, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View v, int position, String url, Bitmap bitmap) {

    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_user_info;
    }

    // 测量选中的动态条目高度及评论条目偏移
    private void measureCircleItemHighAndCommentItemOffset(CommentConfig commentConfig) {
        if (commentConfig == null)
            return;

        int firstVisiblePos = mListView.getFirstVisiblePosition();
        // Adding 1 skips the list header, and subtracting the first visible position turns the
        // adapter position into a child index. Example: circlePosition 4 with first visible 2
        // gives child 3.
        int position = commentConfig.circlePosition + 1 - firstVisiblePos;
        View selectCircleItem = mListView.getChildAt(position);

        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }

        // For a reply, the loop climbs from the chosen comment row up to the diary row. At each
        // level it adds the gap between the child's bottom and its parent's height. Example: a
        // comment ending at 80 in a 100px view (20), and that view ending at 300 in the 340px row
        // (40), give an offset of 60.
        if (commentConfig.commentType == CommentConfig.Type.REPLY) {
            DiaryCommentView commentLv = (DiaryCommentView) selectCircleItem.findViewById(R.id.tv_diary_comment);
            if (commentLv != null) {
                //找到要回复的评论view,计算出该view距离所属动态底部的距离
                View selectCommentItem = commentLv.getChildAt(commentConfig.commentPosition);
                if (selectCommentItem != null) {
                    //选择的commentItem距选择的CircleItem底部的距离
                    selectCommentItemOffset = 0;
                    View parentView = selectCommentItem;
                    do {
                        int subItemBottom = parentView.getBottom();
                        parentView = (View) parentView.getParent();
                        if (parentView != null) {
                            selectCommentItemOffset += (parentView.getHeight() - subItemBottom);
                        }
                    } while (parentView != null && parentView != selectCircleItem);
                }
            }
        }
    }

    //更新编辑框状态
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        // The config is stored even when the box is hidden. Hiding calls pass null, which cancels
        // any pending comment reply handling and the delayed scroll.
        this.commentConfig = commentConfig;
        edittextbody.setVisibility(visibility);

        // The metrics are measured before the keyboard changes the layout, for later use by
        // getListviewOffset.
        measureCircleItemHighAndCommentItemOffset(commentConfig);

        if (View.VISIBLE == visibility) {
            mEtCommentValue.requestFocus();
            //弹出键盘
            CommonUtils.showSoftInput(mEtCommentValue.getContext(), mEtCommentValue);

        } else if (View.GONE == visibility) {
            //隐藏键盘
            CommonUtils.hideSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        }
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    /**
     * 设置键盘监听
     */
    private void setViewTreeObserver() {
        bodyLayout = (RelativeLayout) findViewById(R.id.bodyLayout);
        final ViewTreeObserver swipeRefreshLayoutVTO = bodyLayout.getViewTreeObserver();
        swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH = Utils.getStatusBarHeight(mActivity);
                int screenH = bodyLayout.getRootView().getHeight();
                // The top is forced to the status bar height, so the visible height is measured
                // from the same point every time.
                if (r.top != statusBarH) {
                    r.top = statusBarH;
                }

                // The keyboard height is the root height minus the visible height. Example: root
                // 1920, top 60 and bottom 1000 give 1920 - 940 = 980.
                int keyboardH = screenH - (r.bottom - r.top);

                // Global layout fires on every layout pass, so nothing is done unless the measured
                // height changed.
                if (keyboardH == currentKeyboardH) {
                    return;
                }

                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = edittextbody.getHeight();

                // Below this many pixels the keyboard counts as hidden. The threshold rises to 200
                // when the usable height is below the root height, since the difference is then
                // non-zero even without a keyboard.
                int keyboard = 150;
                if (usableHeightNow < screenH) {
                    keyboard = 200;
                }
                if (keyboardH < keyboard) {//说明是隐藏键盘的情况
                    updateEditTextBodyVisible(View.GONE, null);
                    return;
                }

                if (mListView != null && commentConfig != null) {
                    // The scroll waits 100ms for the layout to settle, and the config is checked
                    // again because the box may have closed meanwhile.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (commentConfig == null) {
                                return;
                            }
                            mListView.setSelectionFromTop(commentConfig.circlePosition + 1, getListviewOffset(commentConfig));

                        }
                    }, 100);
                }
            }
        });
    }

    // 计算评论所在动态滚动到的顶部偏移
    private int getListviewOffset(CommentConfig commentConfig) {
        // The top offset leaves room for the diary row between the screen top and the comment box:
        // screen height minus row height, keyboard height and box height, plus 20dp. For a reply,
        // the comment's distance from the row bottom is added, so the chosen comment rather than
        // the row bottom meets the box. Example: 1920 - 600 - 800 - 150 + 60 gives 430.
        if (null == commentConfig) return 0;

        int listviewOffset = screenHeight
                - selectCircleItemH
                - currentKeyboardH
                - editTextBodyHeight
                + Utils.dp2px(20, mActivity);//此处20dp是微调的距离

        if (commentConfig.commentType == CommentConfig.Type.REPLY) {
            listviewOffset += selectCommentItemOffset;
        }
        Log.i("MainFragment", "listViewOffset : " + listviewOffset);
        return listviewOffset;
    }


}
