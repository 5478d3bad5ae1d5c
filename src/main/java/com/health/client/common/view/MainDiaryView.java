/*
 * Binds one diary entry into a feed row: author avatar and name, time, text, a photo grid or video
 * tile, praise and comment lists, and the praise, comment and share buttons. setInfo is the entry
 * point; it fills the header, wires the button listeners, builds the media grid and finally calls
 * updateList, which sets the praise icon tag that the praise button reads later. The view never
 * changes diary data itself: every action goes to the OnOptionClickListener with the row position
 * and a prepared CommentConfig or CommentInfo. Fields such as diaryId, userId, userName,
 * shareBitmap and urlList are overwritten on each bind and read later by click handlers, so a
 * handler sees whatever the latest bind stored.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.ImagePagerActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.CommentConfig;
import com.health.client.common.item.CommentItem;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.Utils;
import com.luck.picture.lib.PictureVideoPlayActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainDiaryView extends RelativeLayout {
    public static final int TYPE_PRAISE = 0;
    public static final int TYPE_COMMENT = 1;
    private RecyclerView mRvPhotos;
    private ImageView mIvAvatar;
    private ImageView mIvZan, mIvComment, mIvShare, mIvTriangle;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvContent;
    private LinearLayout mLlComment;
    private DiaryPraiseView mTvDiaryPraise;
    private DiaryCommentView mDiaryCommentList;
    private Context mContext;
    /**
     * Grid column count chosen from the media count in setInfo: one item gives 1, two or four give
     * 2, anything else gives 3.
     */
    private int column;
    private OnOptionClickListener mOnOptionClickListener;
    private String diaryId, userId, userName;
    /**
     * sf1 parses the stored happen time and sf2 renders only hour and minute from it for the time
     * label.
     */
    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");
    /**
     * Full-size first image of the diary, loaded on a worker thread and read when share is tapped
     * to build the share thumbnail; reset to null on every bind.
     */
    private Bitmap shareBitmap;
    /**
     * Every media URL of the diary, not capped at nine, so the image pager can page through items
     * the grid does not show.
     */
    private ArrayList<String> urlList;
    Bitmap netVideoBitmap;

    public void setOnOptionClickListener(OnOptionClickListener l) {
        mOnOptionClickListener = l;
    }

    /**
     * Receives every user action from the row; it must be set before any button is tapped, because
     * the click handlers call it without a null check.
     */
    public interface OnOptionClickListener {
        void
        clickPraise(int diaryPosition, boolean isPraised);

        void clickPraiseItem(PraiseInfo item);

        /**
         * showOrHide is true when an input should be opened for a new comment or reply, and false
         * when the own-comment delete option was chosen.
         */
        void clickComment(CommentConfig config, CommentInfo info, boolean showOrHide);
    }

    public MainDiaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mRvPhotos = (RecyclerView) findViewById(R.id.rv_photos);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mIvZan = (ImageView) findViewById(R.id.iv_zan);
        mIvComment = (ImageView) findViewById(R.id.iv_comment);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvTriangle = (ImageView) findViewById(R.id.iv_triangle);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mTvDiaryPraise = (DiaryPraiseView) findViewById(R.id.tv_diary_praise);
        mDiaryCommentList = (DiaryCommentView) findViewById(R.id.tv_diary_comment);
    }

    /**
     * Fills the row for one diary item at the given adapter position; position is captured by the
     * listeners and passed back through OnOptionClickListener.
     */
    public void setInfo(final DiaryItem item, final int position) {
        // The share button is hidden for the specialist client before the null check, so it stays
        // hidden even when the item is empty.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST) {//医生端
            mIvShare.setVisibility(View.GONE);
        }
        if (item == null || item.mDiaryInfo == null) {
            return;
        }
        final DiaryInfo diaryInfo = item.mDiaryInfo;
        diaryId = diaryInfo.getId();
        // Cleared so a recycled row never shares the previous diary's thumbnail while the new one
        // is still loading.
        shareBitmap = null;
        userId = BaseEngine.singleton().getConfig().getUID();
        // The name used as the reviewer in new comments comes from the user profile on the
        // personal client and from the doctor profile otherwise; if the profile is null, the name
        // from an earlier bind is kept.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {//个人端
            UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
            if (userInfo != null) {
                userName = userInfo.getName();
            }
        } else {
            DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
            if (doctorInfo != null) {
                userName = doctorInfo.getName();
            }
        }
        People creator = diaryInfo.getCreatorInfo();
        if (creator != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_diary_default_avatar)
                    .showImageOnFail(R.mipmap.ic_diary_default_avatar)
                    .showImageForEmptyUri(R.mipmap.ic_diary_default_avatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(4))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(creator.getPortrait(), mIvAvatar, options);
            Utils.setValue(creator.getName(), mTvName);
        } else {
            mTvName.setText("");
        }
        if (!TextUtils.isEmpty(diaryInfo.getHappenTime())) {
            try {
                // The stored time is a full timestamp; only its hour and minute are shown, so a
                // time on another day shows the same way as one today.
                String s = sf2.format(sf1.parse(diaryInfo.getHappenTime()));
                mTvTime.setText(s);
            } catch (Exception e) {

            }
        } else {
            mTvTime.setText("");
        }

        if (!TextUtils.isEmpty(diaryInfo.getContent())) {
            mTvContent.setText(diaryInfo.getContent());
        } else {
            mTvContent.setText("");
        }

        mIvZan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A diary without an id has not finished uploading; every tap handler in this row
                // shows the same tip and stops instead of acting on it.
                if (TextUtils.isEmpty(diaryId)) {
                    BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                    return;
                }
                // The tag is always set by updateList at the end of setInfo, before any tap can
                // happen; the flag is true when the tag holds the plain icon, which updateList
                // sets when the current user's uid is not among the praises.
                boolean isPraised = mIvZan.getTag().equals(R.mipmap.ic_diary_zan);
                mOnOptionClickListener.clickPraise(position, isPraised);
            }
        });
        mIvComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(diaryId)) {
                    BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                    return;
                }
                // A public comment on the diary: the config carries only the row position, and the
                // new comment has type 1 with the current user as reviewer.
                CommentConfig mCommentConfig = new CommentConfig();
                mCommentConfig.commentType = CommentConfig.Type.PUBLIC;
                mCommentConfig.circlePosition = position;
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.setDiaryId(diaryInfo.getId());
                commentInfo.setType(TYPE_COMMENT);
                People reviewer = new People();
                reviewer.setId(userId);
                reviewer.setName(userName);
                commentInfo.setReviewerInfo(reviewer);
                mOnOptionClickListener.clickComment(mCommentConfig, commentInfo, true);
            }
        });

        mIvShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(diaryId)) {
                    BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                    return;
                }
                //微信分享---start
                String diaryId = diaryInfo.getId();
                String desDiaryId = "";
                try {
                    // The diary id is encrypted before it is put in the share link; if encryption
                    // throws, the link carries an empty id.
                    desDiaryId = MD5Util.encryptByDES(diaryId, "DES_KEY_PLACEHOLDER");
                } catch (Exception e) {
                }
                // 初始化一个WXWebpageObject对象
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = "https://share.example:7082/health/diary/share.html?diaryId=" + desDiaryId;
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.title = "康复日记";
                // The first ten characters of the created time become a hashtag prefix, so the
                // created time must be at least ten characters long; with content the description
                // reads "#<prefix># <content>".
                String time = diaryInfo.getCreatedTime().substring(0, 10);
                String desc = "#" + time + "# ";
                if (!TextUtils.isEmpty(diaryInfo.getContent())) {
                    desc = desc + diaryInfo.getContent();
                }
                msg.description = desc;

                // The share thumbnail is cut down to 150 by 150 pixels from the bitmap loaded in
                // the background when the grid was built.
                Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(shareBitmap, 150, 150);
                msg.setThumbImage(thumbBmp);

                final SharePopupWindow shareMenu = new SharePopupWindow(mContext, msg);
                // The share menu hides its IM share option and opens at the bottom of the screen,
                // anchored to the tapped share button.
                shareMenu.setIMShareShow(View.GONE);
                shareMenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                //微信分享---end
            }
        });
        // The type of the first media item decides the layout: type 1 builds an image grid, type 2
        // a single-column video list.
        final List<MultimediaInfo> multimediaInfoList = diaryInfo.getMultimediaList();
        if (multimediaInfoList != null && multimediaInfoList.size() > 0) {

            urlList = new ArrayList<>();
            for (int i = 0; i < multimediaInfoList.size(); i++) {
                Integer type = multimediaInfoList.get(0).getType();
                if (type == 1) {//图片
                    // A single image without a URL is treated as no media; otherwise the first
                    // image is loaded synchronously off the main thread so the share button can
                    // use it.
                    if (multimediaInfoList.size() == 1 && multimediaInfoList.get(0).getUrl() == null) {
                        mRvPhotos.setVisibility(View.GONE);
                    } else {
                        mRvPhotos.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(multimediaInfoList.get(0).getUrl());
                                // A row bound to another diary meanwhile keeps its own thumbnail.
                                if (TextUtils.equals(diaryId, diaryInfo.getId())) {
                                    shareBitmap = bitmap;
                                }
                            }
                        }).start();
                    }

                    for (MultimediaInfo urls : multimediaInfoList) {
                        urlList.add(urls.getUrl());
                    }

                    // Worked example: 5 items give 3 columns, 4 items give 2, and 12 items give 3
                    // columns with only the first nine shown.
                    int totalSize = multimediaInfoList.size();
                    if (totalSize == 1) {
                        column = 1;
                    } else if (totalSize == 2 || totalSize == 4) {
                        column = 2;
                    } else {
                        column = 3;
                    }
                    List<MultimediaInfo> newList = new ArrayList();
                    // At most nine cells are shown; the adapter marks the ninth one with how many
                    // more exist.
                    if (multimediaInfoList.size() > 9) {
                        newList.addAll(multimediaInfoList.subList(0, 9));
                    } else {
                        newList.addAll(multimediaInfoList);
                    }
                    mRvPhotos.setLayoutManager(new GridLayoutManager(mContext, column));
                    mRvPhotos.setNestedScrollingEnabled(false);
                    new GridSpacingItemDecoration(column, getResources().getDimensionPixelSize(R.dimen.padding_middle), true);
                    mRvPhotos.setAdapter(new CommonAdapter<MultimediaInfo>(mContext, R.layout.item_image, newList) {
                        @Override
                        public void convert(ViewHolder holder, MultimediaInfo s, final int i) {
                            ImageView image = holder.getView(R.id.iv_image);
                            TextView cover = holder.getView(R.id.cover);
                            // A URL containing "http" is remote and gets the resize suffix;
                            // anything else is treated as a local file path and gets the file
                            // scheme prefix.
                            if (s.getUrl().contains("http")) {
                                ImageLoader.getInstance().displayImage(s.getUrl() + BaseConstant.OSS_IMAGE_PROCESS_RESIZE, image);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + s.getUrl(), image);
                            }
                            Utils.setMargins(image, Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext));
                            int urlSize = multimediaInfoList.size();
                            // With 12 items the cell at index 8, the ninth one shown, gets a cover
                            // reading "+3", the count of items left out of the grid.
                            if (urlSize > 9 && i == 8) {
                                cover.setVisibility(View.VISIBLE);
                                cover.setText("+" + (urlSize - 9));
                            } else {
                                cover.setVisibility(View.GONE);
                            }
                            /**
                             * 开启预览动画
                             */
                            Animation animation = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//fromDegrees参数1，int方向参数2，pivotXType参数3，pivotXValue参数4，pivotYType参数5，pivotYValue参数6
                            animation.setFillAfter(true);//动画结束后保持当前效果
                            animation.setDuration(50);//动画持续时间（单位毫秒）
                            animation.setRepeatCount(0);//动画重复次数
                            animation.setInterpolator(new LinearInterpolator());//利用插值器控制动画的变化速度（这里是线性变化，除此之外还有正弦等）
                            image.startAnimation(animation);
                            image.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (TextUtils.isEmpty(diaryId)) {
                                        BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                                        return;
                                    }
                                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                    // The pager gets the tapped cell's index and the full URL
                                    // list, so the index lines up with urlList because the grid
                                    // shows the list's first nine in order.
                                    intent.putExtra("image_index", i);
                                    intent.putExtra("image_urls", urlList);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    });
                } else if (type == 2) {//视频
                    mRvPhotos.setVisibility(View.VISIBLE);
                    List<MultimediaInfo> newList = new ArrayList();
                    // The video path handed to the player always comes from the first media item,
                    // whichever cell is tapped.
                    final String videoUrl = multimediaInfoList.get(0).getUrl();
                    newList.addAll(multimediaInfoList);
                    mRvPhotos.setLayoutManager(new GridLayoutManager(mContext, 1));
                    mRvPhotos.setNestedScrollingEnabled(false);
                    mRvPhotos.setAdapter(new CommonAdapter<MultimediaInfo>(mContext, R.layout.item_image, newList) {
                        @Override
                        public void convert(ViewHolder holder, MultimediaInfo s, final int i) {
                            ImageView image = holder.getView(R.id.iv_image);
                            ImageView icPlayVideo = holder.getView(R.id.ic_play_video);
                            icPlayVideo.setVisibility(View.VISIBLE);
                            TextView cover = holder.getView(R.id.cover);
                            // Remote videos show a frame image from the URL plus the first-frame
                            // suffix; local videos get no thumbnail image set here.
                            if (s.getUrl().contains("http")) {
                                String url = s.getUrl();
                                String resizeUrl = url + BaseConstant.OSS_IMAGE_PROCESS_RESIZE;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }).start();
                                String url1 = url + BaseConstant.OSS_VIDEO_FRAME_FIRST;
                                Log.d("视频缩略图:MainDiaryView", url1);
                                ImageLoader.getInstance().displayImage(url1, image);
                            } else {
                                String path = "file://" + s.getUrl();
                            }
                            Utils.setMargins(image, Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext));
                            image.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (TextUtils.isEmpty(diaryId)) {
                                        BaseConstant.showTipInfo(mContext, R.string.str_data_is_uploading);
                                        return;
                                    }
                                    Intent intent = new Intent(mContext, PictureVideoPlayActivity.class);
                                    intent.putExtra("image_index", i);
                                    intent.putExtra("image_urls", urlList);
                                    intent.putExtra("video_path", videoUrl);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    });
                }
                // The first item's type sets up the whole list, so one pass is enough.
                break;
            }

        } else {
            mRvPhotos.setVisibility(View.GONE);
        }
        updateList(diaryInfo, position);
    }

    //根据网络视频链接获得bitmap
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取网络视频
            retriever.setDataSource(videoUrl, new HashMap());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { } // release() declares IOException on newer SDKs
        }
        return bitmap;
    }

    /**
     * Shows or hides the praise and comment area, sets the praise icon and its tag for the current
     * user, and wires taps on praise names and comments.
     */
    private void updateList(DiaryInfo diaryInfo, final int circlePosition) {
        UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
        if (userInfo != null) {
            // Replaces the userId that setInfo took from the config UID with the user profile's id
            // when a profile exists; replies built later use this value.
            userId = userInfo.getUserId();
        }
        final List<CommentInfo> comments = diaryInfo.getCommentList();
        final List<PraiseInfo> praiseInfoList = diaryInfo.getPraiseList();

        // The triangle and the comment box are hidden only when both lists are null or empty; one
        // non-empty list shows them both.
        if ((comments == null || comments.size() == 0) && (praiseInfoList == null || praiseInfoList.size() == 0)) {
            mIvTriangle.setVisibility(View.GONE);
            mLlComment.setVisibility(View.GONE);

        } else {
            mIvTriangle.setVisibility(View.VISIBLE);
            mLlComment.setVisibility(View.VISIBLE);
        }

        if (praiseInfoList != null && praiseInfoList.size() > 0) {
            mTvDiaryPraise.setVisibility(View.VISIBLE);
            mTvDiaryPraise.setDatas(praiseInfoList);
            // The plain icon is set first and switched to the clicked icon only when one praise's
            // uid equals the current UID; the search stops at the first match.
            mIvZan.setTag(R.mipmap.ic_diary_zan);
            mIvZan.setImageResource(R.mipmap.ic_diary_zan);
            for (PraiseInfo s : praiseInfoList) {
                if (s.getUid().equals(BaseEngine.singleton().getConfig().getUID())) {
                    mIvZan.setImageResource(R.mipmap.ic_diary_zan_clicked);
                    mIvZan.setTag(R.mipmap.ic_diary_zan_clicked);
                    break;
                }
            }
            mTvDiaryPraise.setOnItemClickListener(new DiaryPraiseView.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The position reported by the praise view indexes praiseInfoList directly, so
                    // it must stay within that list.
                    PraiseInfo listInfo = praiseInfoList.get(position);
                    mOnOptionClickListener.clickPraiseItem(listInfo);
                }
            });
        } else {
            mIvZan.setImageResource(R.mipmap.ic_diary_zan);
            mIvZan.setTag(R.mipmap.ic_diary_zan);
            mTvDiaryPraise.setVisibility(View.GONE);
        }

        if (comments != null && comments.size() > 0) {
            // Each comment is wrapped with type TYPE_COMMENT for the comment list view, in the
            // order received.
            List<CommentItem> datas = new ArrayList();
            for (int i = 0; i < comments.size(); i++) {
                CommentInfo listInfo = comments.get(i);
                datas.add(new CommentItem(listInfo, TYPE_COMMENT));
            }
            mDiaryCommentList.setVisibility(View.VISIBLE);
            mDiaryCommentList.setDatas(datas);
            mDiaryCommentList.setOnItemClickListener(new DiaryCommentView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int commentPosition, final CommentInfo c) {
                    People p = c.getReviewerInfo();
                    if (p == null) {
                        return;
                    }
                    // A tap on the current user's own comment offers a one-entry action list;
                    // choosing entry 0 sends the original comment with showOrHide false and both
                    // positions. Taps on other users' comments start a reply instead.
                    if (p.getId().equals(BaseEngine.singleton().getConfig().getUID())) {
                        String strings[] = {"删除"};
                        BaseDialog.showListDialog(getContext(), "操作", strings, true, new BaseDialog.OnDlgListItemClickListener() {

                            @Override
                            public void onListItemClick(int i) {
                                if (i == 0) {
                                    CommentConfig config = new CommentConfig();
                                    config.commentPosition = commentPosition;
                                    config.circlePosition = circlePosition;
                                    mOnOptionClickListener.clickComment(config, c, false);
                                }
                            }
                        });
                    } else {
                        updateSendData(commentPosition, c, circlePosition);
                    }
                }
            });
        } else {
            mDiaryCommentList.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a reply to the tapped comment: the config is REPLY with the comment and row
     * positions, the reviewer is the current user and the target is the tapped comment's author.
     */
    private void updateSendData(int commentPosition, CommentInfo p, int circlePosition) {
        People reviewerInfo = p.getReviewerInfo();
        CommentConfig config = new CommentConfig();
        config.commentType = CommentConfig.Type.REPLY;
        config.commentPosition = commentPosition;
        config.circlePosition = circlePosition;

        CommentInfo createdComment = new CommentInfo();
        createdComment.setDiaryId(p.getDiaryId());
        People reviewer = new People();
        reviewer.setId(userId);
        reviewer.setName(userName);
        People targetInfo = new People();
        targetInfo.setId(reviewerInfo.getId());
        targetInfo.setName(reviewerInfo.getName());
        createdComment.setReviewerInfo(reviewer);
        createdComment.setPreviewerInfo(targetInfo);
        // Replies use type 2, one above the public comment type used for new comments.
        createdComment.setType(TYPE_COMMENT + 1);
        mOnOptionClickListener.clickComment(config, createdComment, true);
    }
}
