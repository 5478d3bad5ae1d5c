/*
 * Shows one diary entry with its photos, text, praises and comments, and lets the current user
 * praise, comment, reply, delete, edit or share it. The diary arrives either as a serialized
 * DiaryInfo in the launching intent or, when that is absent, through a request by id whose reply
 * reaches a registered message receiver. setInfo then binds the views, and updateList redraws the
 * praise and comment area. Praise, comment and delete actions send requests through the engine
 * singleton's diary manager; the matching receivers in onRegisterMsgReceiver change the in-memory
 * diaryInfo lists and then call updateList again. Going back returns the possibly changed diary
 * and its list position to the caller.
 */
package com.health.client.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.CommentConfig;
import com.health.client.common.item.CommentItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonUtils;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.DiaryCommentView;
import com.health.client.common.view.DiaryPraiseView;
import com.health.client.common.view.GridSpacingItemDecoration;
import com.health.client.common.view.SharePopupWindow;
import com.health.client.common.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.diary.CommentInfo;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.diary.PraiseInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 日记详情
 */
public class DiaryDetailActivity extends BaseActivity {
    public static final int TYPE_COMMENT = 1;
    /**
     * Rebuilt in setInfo and updateSendData with the PUBLIC type; for replies it also records the
     * clicked comment's row, and it is passed to clickComment.
     */
    CommentConfig commentConfig = new CommentConfig();
    //图片
    private RecyclerView mRvPhotos;
    // 内容
    private TextView mTvContent;
    //赞
    private ImageView mIvZan;
    //评论
    private ImageView mIvComment;
    //分享
    private ImageView mIvShare;
    /**
     * The triangle and the comment box are shown or hidden together by updateList, depending on
     * whether any praise or comment exists.
     */
    private ImageView mIvTriangle;
    private LinearLayout mLlComment;
    //赞列表
    private DiaryPraiseView mTvDiaryPraise;
    /**
     * Fed with CommentItem wrappers that updateList builds from the diary's comment list.
     */
    private DiaryCommentView mDiaryCommentList;
    private EditText mEtCommentValue;
    private ImageView mIvSend;
    /**
     * The diary on screen, mutated in place by the message receivers and handed back to the caller
     * on back. It stays null until the intent extra or the info reply supplies it, and the click
     * handlers read it at click time.
     */
    private DiaryInfo diaryInfo;
    /**
     * Draft target of the next comment, with the current user as reviewer; the send button copies
     * its fields into a new object instead of sending it directly.
     */
    private CommentInfo mCommentInfo;
    //评论新增
    private CommentInfo mCommentInfoNew;
    //点击评论删除
    private CommentInfo mDeleteCommentInfo;
    /**
     * Row index taken from the caller's "tag" extra (0 if missing) and echoed back unchanged in
     * every result intent.
     */
    private int position;
    private RelativeLayout edittextbody;
    private RelativeLayout bodyLayout;
    /**
     * This field and the next two are written only by the global layout listener in
     * setViewTreeObserver.
     */
    private int editTextBodyHeight;
    private int currentKeyboardH;
    private int screenHeight;
    private int selectCommentItemOffset;
    private int selectCircleItemH;
    /**
     * Taken from the "work_id" extra, forwarded to the edit screen and used to drop the workspace
     * entry after a successful delete.
     */
    private String workId;
    /**
     * Current user's id, compared against praise uids and comment reviewer ids to decide praise
     * state and delete rights.
     */
    private String userId;
    /**
     * Filled from UserInfo in the VIP user client and from DoctorInfo otherwise; it stays null
     * when the matching info is null.
     */
    private String userName;
    /**
     * Filled asynchronously with the first photo in setInfo and scaled down for the share
     * thumbnail.
     */
    private Bitmap shareBitmap;
    /**
     * URLs of every media entry, in list order, passed to the image pager with the tapped index.
     */
    private ArrayList<String> urlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_detail);
        // Views must exist before initData, because initData may call setInfo, which writes into
        // them.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finds the views and wires the title bar, send and share buttons. The listeners read
     * diaryInfo only when clicked, so they also work when the diary is fetched later.
     */
    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("日记详情");
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // The keyboard is hidden before leaving so it does not stay open over the previous
                // screen.
                CommonUtils.hideSoftInput(DiaryDetailActivity.this, mEtCommentValue);
                // Same result as the hardware back key in onKeyDown: the diary under "data" and
                // the row under "tag".
                Intent intent = new Intent();
                intent.putExtra("data", diaryInfo);
                intent.putExtra("tag", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mTitleBar.setRightTool(6, R.mipmap.ic_titlebar_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog indices follow the array order: 0 deletes, 1 edits, 2 shares.
                BaseDialog.showListDialog(DiaryDetailActivity.this, "操作", new String[]{"删除", "编辑", "分享"}, true, new BaseDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which == 0) {
                            BaseDialog.showCommonDialog(DiaryDetailActivity.this, R.string.presentation, R.string.str_sure_delete, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    // Only sends the request; removal from caches and closing the
                                    // screen happen in the API_DIARY_DELETE receiver.
                                    BaseEngine.singleton().getDiaryMgr().requestDiaryDelete(diaryInfo);
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                        } else if (which == 1) {
                            // The edited result comes back through onActivityResult under
                            // REQUEST_CODE_EDIT_DIARY.
                            Intent intent = new Intent(DiaryDetailActivity.this, AddDiaryActivity.class);
                            intent.putExtra("edit_flag", true);
                            intent.putExtra("data", diaryInfo);
                            intent.putExtra("work_id", workId);
                            startActivityForResult(intent, BaseConstant.REQUEST_CODE_EDIT_DIARY);
                        } else if (which == 2) {
                            String order = diaryInfo.getId();
                            String orderNo = "";
                            // Any exception from the encryption is swallowed and the link is still
                            // built from whatever orderNo holds.
                            try {
                                orderNo = MD5Util.encryptByDES(order, "DES_KEY_PLACEHOLDER");
                            } catch (Exception e1) {
                            }
                            WXWebpageObject webpage = new WXWebpageObject();
                            // The share link carries the encrypted diary id as its diaryId query
                            // parameter.
                            webpage.webpageUrl = "https://share.example:7082/health/diary/share.html?diaryId=" + orderNo;
                            WXMediaMessage omsg = new WXMediaMessage(webpage);
                            omsg.title = "爱康复";
                            String content = "";
                            // Description is the first ten characters of the creation time between
                            // '#' marks, followed by the diary text when there is any.
                            content = "#" + diaryInfo.getCreatedTime().substring(0, 10) + "# ";
                            if (!TextUtils.isEmpty(diaryInfo.getContent())) {
                                content += diaryInfo.getContent();
                            }
                            omsg.description = content;
                            // Scales shareBitmap to a 150 by 150 thumbnail for the share message.
                            Bitmap thumb = ThumbnailUtils.extractThumbnail(shareBitmap, 150, 150);
                            omsg.setThumbImage(thumb);
                            SharePopupWindow sharePopupWindow = new SharePopupWindow(DiaryDetailActivity.this, omsg);
                            // Only the instant-messaging share target is hidden; the other targets
                            // in the popup stay visible.
                            sharePopupWindow.setIMShareShow(View.GONE);//分享到im，不显示
                            sharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        }
                    }
                });
            }
        });
        //图片
        mRvPhotos = (RecyclerView) findViewById(R.id.rv_photos);
        // 内容
        mTvContent = (TextView) findViewById(R.id.tv_content);
        //赞
        mIvZan = (ImageView) findViewById(R.id.iv_zan);
        //评论
        mIvComment = (ImageView) findViewById(R.id.iv_comment);
        //分享
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        // The specialist client gets no share icon; the share entry in the title bar menu stays
        // available.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST) {
            mIvShare.setVisibility(View.GONE);
        }
        mIvTriangle = (ImageView) findViewById(R.id.iv_triangle);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        //赞列表
        mTvDiaryPraise = (DiaryPraiseView) findViewById(R.id.tv_diary_praise);
        mDiaryCommentList = (DiaryCommentView) findViewById(R.id.tv_diary_comment);
        edittextbody = (RelativeLayout) findViewById(R.id.editTextBodyLl);
        mEtCommentValue = (EditText) findViewById(R.id.et_comment_value);
        mIvSend = (ImageView) findViewById(R.id.iv_send);
        mIvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only after setInfo or a reply click has prepared a draft and the input
                // holds text.
                if (mCommentInfo != null && !TextUtils.isEmpty(mEtCommentValue.getText().toString())) {
                    mCommentInfo.setContent(mEtCommentValue.getText().toString());
                    // A fresh object is sent so the draft stays reusable; this object is what the
                    // add receiver appends and gives the server id to.
                    mCommentInfoNew = new CommentInfo();
                    mCommentInfoNew.setPid(mCommentInfo.getPid());
                    mCommentInfoNew.setType(mCommentInfo.getType());
                    mCommentInfoNew.setPreviewerInfo(mCommentInfo.getPreviewerInfo());
                    mCommentInfoNew.setDiaryId(mCommentInfo.getDiaryId());
                    mCommentInfoNew.setReviewerInfo(mCommentInfo.getReviewerInfo());
                    mCommentInfoNew.setModifiedTime(mCommentInfo.getModifiedTime());
                    mCommentInfoNew.setContent(mEtCommentValue.getText().toString());
                    BaseEngine.singleton().getDiaryMgr().requestCommentAdd(mCommentInfoNew);
                }
            }
        });
        // Same share flow as menu item 2, anchored at the share icon.
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String order = diaryInfo.getId();
                String orderNo = "";
                try {
                    orderNo = MD5Util.encryptByDES(order, "DES_KEY_PLACEHOLDER");
                } catch (Exception e1) {
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "https://share.example:7082/health/diary/share.html?diaryId=" + orderNo;
                WXMediaMessage omsg = new WXMediaMessage(webpage);
                omsg.title = "爱康复";
                String content = "";
                content = "#" + diaryInfo.getCreatedTime().substring(0, 10) + "# ";
                if (!TextUtils.isEmpty(diaryInfo.getContent())) {
                    content += diaryInfo.getContent();
                }
                omsg.description = content;
                Bitmap thumb = ThumbnailUtils.extractThumbnail(shareBitmap, 150, 150);
                omsg.setThumbImage(thumb);
                SharePopupWindow sharePopupWindow = new SharePopupWindow(DiaryDetailActivity.this, omsg);
                sharePopupWindow.setIMShareShow(View.GONE);//分享到im，不显示
                sharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Reads the launch extras, works out the current user's id and name, then either binds the
     * diary right away or requests it by id.
     */
    private void initData() {
        Intent intent = getIntent();
        diaryInfo = (DiaryInfo) intent.getSerializableExtra("data");
        String id = intent.getStringExtra("id");
        position = intent.getIntExtra("tag", 0);
        workId = intent.getStringExtra("work_id");
        userId = BaseEngine.singleton().getConfig().getUID();
        // The VIP user client takes the name from the user profile; every other client type takes
        // it from the doctor profile.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
            if (userInfo != null)
                userName = userInfo.getName();
        } else {
            DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
            if (doctorInfo != null)
                userName = doctorInfo.getName();
        }
        // A serialized diary wins over the "id" extra; when it is missing, setInfo runs only once
        // the API_DIARY_INFO_GET reply arrives.
        if (diaryInfo == null) {
            BaseEngine.singleton().getDiaryMgr().requestDiaryInfo(id);
        } else {
            setInfo();
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_DIARY_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // A successful delete drops the diary from the diary manager and the workspace
                    // entry by workId, then closes without setting a result.
                    BaseEngine.singleton().getDiaryMgr().delete(diaryInfo.getId());
                    BaseEngine.singleton().getWorkspaceMgr().delete(workId);
                    finish();
                } else {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_COMMENT_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    InfoRes infoRes = (InfoRes) msg.obj;
                    if (infoRes != null) {
                        // The reply's info is the new comment's id; storing it on mCommentInfoNew
                        // lets a later delete of that comment identify it.
                        mCommentInfoNew.setId(((String) infoRes.getInfo()));
                    }
                    List<CommentInfo> commentInfoList = diaryInfo.getCommentList();
                    // The list is created and attached lazily, so a diary without comments still
                    // gets the new one and updateList sees it.
                    if (commentInfoList == null) {
                        commentInfoList = new ArrayList<>();
                        diaryInfo.setCommentList(commentInfoList);
                    }
                    commentInfoList.add(mCommentInfoNew);
                    updateList();
                    // After success the keyboard is hidden and the input cleared, ready for the
                    // next comment.
                    updateEditTextBodyVisible(View.GONE, null);
                    mEtCommentValue.setText("");
                } else if (isMsgError(msg)) {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_COMMENT_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // Removes the comment recorded when delete was chosen; List.remove matches it
                    // with equals.
                    diaryInfo.getCommentList().remove(mDeleteCommentInfo);
                    updateList();
                } else if (isMsgError(msg)) {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_PRAISE_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // A praise for the current user is built locally from userId and userName
                    // rather than read from the message.
                    List<PraiseInfo> praiseInfoList = diaryInfo.getPraiseList();
                    if (praiseInfoList == null) {
                        praiseInfoList = new ArrayList<>();
                        diaryInfo.setPraiseList(praiseInfoList);
                    }
                    PraiseInfo praiseInfo = new PraiseInfo();
                    praiseInfo.setDiaryId(diaryInfo.getId());
                    praiseInfo.setUid(userId);
                    praiseInfo.setName(userName);
                    praiseInfoList.add(praiseInfo);
                    updateList();
                } else if (isMsgError(msg)) {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_PRAISE_DELETE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    List<PraiseInfo> praiseInfoList = diaryInfo.getPraiseList();
                    // Every praise whose uid equals userId is removed, so duplicate entries for
                    // the current user all disappear.
                    Iterator<PraiseInfo> iterator = praiseInfoList.iterator();
                    while (iterator.hasNext()) {
                        PraiseInfo praiseInfo = iterator.next();
                        if (userId.equals(praiseInfo.getUid())) {
                            iterator.remove();
                        }
                    }
                    updateList();
                } else if (isMsgError(msg)) {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_DIARY_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    InfoRes infoRes = (InfoRes) msg.obj;
                    if (infoRes != null) {
                        // The fetched diary replaces the field before setInfo binds it.
                        diaryInfo = (DiaryInfo) infoRes.getInfo();
                        setInfo();
                    }
                } else if (isMsgError(msg)) {
                    BaseConstant.showError(DiaryDetailActivity.this, msg);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == BaseConstant.REQUEST_CODE_EDIT_DIARY) {
                data.putExtra("tag", position);
                data.putExtra("edit_flag", true);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Builds a top-level comment draft (type 1) with the current user as reviewer, binds text,
     * click handlers and photos, and ends with updateList. Returns early if no diary is loaded.
     */
    private void setInfo() {
        if (diaryInfo == null) {
            return;
        }
        commentConfig = new CommentConfig();
        commentConfig.commentType = CommentConfig.Type.PUBLIC;
        mCommentInfo = new CommentInfo();
        mCommentInfo.setDiaryId(diaryInfo.getId());
        mCommentInfo.setType(1);
        People people = new People();
        people.setId(userId);
        people.setName(userName);
        mCommentInfo.setReviewerInfo(people);
        //文本
        if (!TextUtils.isEmpty(diaryInfo.getContent())) {
            mTvContent.setText(diaryInfo.getContent());
        } else {
            mTvContent.setText("");
        }
        //赞
        mIvZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PraiseInfo info = new PraiseInfo();
                info.setDiaryId(diaryInfo.getId());
                info.setUid(BaseEngine.singleton().getConfig().getUID());
                //赞
                if (mIvZan.getTag().equals(R.mipmap.ic_diary_zan)) {
                    BaseEngine.singleton().getDiaryMgr().requestPraiseAdd(info);
                } else {
                    BaseEngine.singleton().getDiaryMgr().requestPraiseDelete(info);
                }
            }
        });
        mIvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the draft to a top-level comment, dropping any reply target set by
                // updateSendData.
                mCommentInfo = new CommentInfo();
                mCommentInfo.setDiaryId(diaryInfo.getId());
                mCommentInfo.setType(1);
                People people = new People();
                people.setId(userId);
                people.setName(userName);
                mCommentInfo.setReviewerInfo(people);
                clickComment(commentConfig, mCommentInfo);
            }
        });
        //图片布局
        List<MultimediaInfo> imageInfoList = diaryInfo.getMultimediaList();
        if (imageInfoList != null && imageInfoList.size() > 0) {
            urlList = new ArrayList<>();
            // A single entry without a URL hides the photo list; urlList is still filled, with
            // that null URL.
            if (imageInfoList.size() == 1 && imageInfoList.get(0).getUrl() == null) {
                mRvPhotos.setVisibility(View.GONE);
            } else {
                mRvPhotos.setVisibility(View.VISIBLE);
                // Loads the first image in the background; until it completes, sharing uses
                // whatever shareBitmap already holds.
                ImageLoader.getInstance().loadImage(imageInfoList.get(0).getUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        shareBitmap = loadedImage;
                    }
                });
            }
            for (MultimediaInfo image : imageInfoList) {
                urlList.add(image.getUrl());
            }
            // Vertical list with nested scrolling turned off, so it scrolls along with the page.
            mRvPhotos.setLayoutManager(new LinearLayoutManager(this));
            mRvPhotos.setNestedScrollingEnabled(false);
            // The count check keeps repeated setInfo calls from stacking spacing decorations.
            if (mRvPhotos.getItemDecorationCount() == 0) {
                mRvPhotos.addItemDecoration(new GridSpacingItemDecoration(1, getResources().getDimensionPixelSize(R.dimen.padding_middle), true));
            }
            mRvPhotos.setAdapter(new CommonAdapter<MultimediaInfo>(this, R.layout.item_image, imageInfoList) {
                @Override
                public void convert(ViewHolder holder, final MultimediaInfo imageInfo, final int position) {
                    final ImageView ivImage = holder.getView(R.id.iv_image);
                    ImageLoader.getInstance().displayImage(imageInfo.getUrl(), ivImage);
                    ivImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("image_index", position);
                            intent.putExtra("image_urls", urlList);
                            mContext.startActivity(intent);
                        }
                    });
                }
            });
        } else {
            mRvPhotos.setVisibility(View.GONE);
        }

        updateList();
    }

    /**
     * Rebuilds the praise row, the praise icon state and the comment list from diaryInfo; every
     * change handler calls it after editing the lists.
     */
    private void updateList() {
        List<CommentInfo> diaryCommentList = diaryInfo.getCommentList();
        List<PraiseInfo> diaryClickList = diaryInfo.getPraiseList();
        // The triangle and the box are hidden only when both lists are null or empty.
        if ((diaryCommentList == null || diaryCommentList.size() == 0) && (diaryClickList == null || diaryClickList.size() == 0)) {
            mIvTriangle.setVisibility(View.GONE);
            mLlComment.setVisibility(View.GONE);
        } else {
            mIvTriangle.setVisibility(View.VISIBLE);
            mLlComment.setVisibility(View.VISIBLE);
        }
        if (diaryClickList != null && diaryClickList.size() > 0) {
            mTvDiaryPraise.setDatas(diaryClickList);
            mTvDiaryPraise.setVisibility(View.VISIBLE);
            // Starts in the not-praised state and switches to clicked when any praise uid equals
            // the current uid; for example, praises by A and B with current user B show the
            // clicked icon.
            mIvZan.setTag(R.mipmap.ic_diary_zan);
            mIvZan.setImageResource(R.mipmap.ic_diary_zan);
            for (PraiseInfo info : diaryClickList) {
                if (info.getUid().equals(BaseEngine.singleton().getConfig().getUID())) {
                    mIvZan.setImageResource(R.mipmap.ic_diary_zan_clicked);
                    mIvZan.setTag(R.mipmap.ic_diary_zan_clicked);
                    break;
                }
            }
            // Tapping a name in the praise row does nothing.
            mTvDiaryPraise.setOnItemClickListener(new DiaryPraiseView.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                }
            });
        } else {
            mIvZan.setImageResource(R.mipmap.ic_diary_zan);
            mIvZan.setTag(R.mipmap.ic_diary_zan);
            mTvDiaryPraise.setVisibility(View.GONE);
        }
        if (diaryCommentList != null && diaryCommentList.size() > 0) {
            List<CommentItem> datas = new ArrayList<>();
            // Each comment is wrapped as CommentItem(model, 1) in list order.
            for (int i = 0; i < diaryCommentList.size(); i++) {
                CommentInfo model = diaryCommentList.get(i);
                CommentItem commentItem = new CommentItem(model, 1);
                datas.add(commentItem);
            }
            mDiaryCommentList.setVisibility(View.VISIBLE);
            mDiaryCommentList.setDatas(datas);
            mDiaryCommentList.setOnItemClickListener(new DiaryCommentView.OnItemClickListener() {
                @Override
                public void onItemClick(final View view, final int position, final CommentInfo commentItem) {
                    People people = commentItem.getReviewerInfo();
                    // Comments without reviewer info react to no tap.
                    if (people == null) {
                        return;
                    }
                    //自己的评论可删除，否则回复
                    if (people.getId().equals(userId)) {
                        BaseDialog.showListDialog(DiaryDetailActivity.this, "操作", new String[]{"删除"}, true, new BaseDialog.OnDlgListItemClickListener() {
                            @Override
                            public void onListItemClick(int which) {
                                if (which == 0) {
                                    // Recorded so the API_COMMENT_DELETE receiver knows which
                                    // entry to remove.
                                    mDeleteCommentInfo = commentItem;
                                    BaseEngine.singleton().getDiaryMgr().requestCommentDelete(commentItem);
                                }
                            }
                        });
                    } else {
                        updateSendData(position, commentItem);
                    }
                }
            });
        } else {
            mDiaryCommentList.setVisibility(View.GONE);
        }
    }


    /**
     * Only opens the input with the keyboard; the draft to send is already in mCommentInfo, which
     * the send button reads.
     */
    private void clickComment(CommentConfig commentConfig, CommentInfo info) {
        updateEditTextBodyVisible(View.VISIBLE, commentConfig);
    }


    /**
     * VISIBLE focuses the input and shows the keyboard, GONE hides the keyboard, and any other
     * value does nothing.
     */
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        if (View.VISIBLE == visibility) {
            mEtCommentValue.requestFocus();
            CommonUtils.showSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        } else if (View.GONE == visibility) {
            CommonUtils.hideSoftInput(mEtCommentValue.getContext(), mEtCommentValue);
        }
    }

    /**
     * Tracks keyboard height on layout changes. The visible frame's top is forced to the status
     * bar height, and height = root height − (bottom − top). For example, root 1920, status bar
     * 60, bottom 1200 gives 1920 − 1140 = 780. Unchanged heights return early.
     */
    private void setViewTreeObserver() {
        bodyLayout = (RelativeLayout) findViewById(R.id.bodyLayout);
        final ViewTreeObserver swipeRefreshLayoutVTO = bodyLayout.getViewTreeObserver();
        swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH = Utils.getStatusBarHeight(DiaryDetailActivity.this);//状态栏高度
                int screenH = bodyLayout.getRootView().getHeight();
                if (r.top != statusBarH) {
                    r.top = statusBarH;
                }
                int keyboardH = screenH - (r.bottom - r.top);
                if (keyboardH == currentKeyboardH) {//有变化时才处理
                    return;
                }
                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = edittextbody.getHeight();
            }
        });
    }

    /**
     * Prepares a reply draft (type 2): the current user is the reviewer and the clicked comment's
     * author is the previewer, both copied into new People objects. The config records the clicked
     * row. The text is added at send time.
     */
    private void updateSendData(int commentPosition, CommentInfo commentInfo) {
        People people = commentInfo.getReviewerInfo();
        commentConfig = new CommentConfig();
        commentConfig.commentType = CommentConfig.Type.PUBLIC;
        commentConfig.commentPosition = commentPosition;
        mCommentInfo = new CommentInfo();
        mCommentInfo.setDiaryId(commentInfo.getDiaryId());
        People commentUser = new People();
        commentUser.setId(userId);
        commentUser.setName(userName);
        People previewer = new People();
        previewer.setId(people.getId());
        previewer.setName(people.getName());
        mCommentInfo.setReviewerInfo(commentUser);
        mCommentInfo.setPreviewerInfo(previewer);
        mCommentInfo.setType(2);
        clickComment(commentConfig, mCommentInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("data", diaryInfo);
            intent.putExtra("tag", position);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
