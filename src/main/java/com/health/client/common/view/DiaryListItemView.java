/*
 * Renders one diary entry as a list row. After inflation it finds its child views; setInfo then
 * fills the author line, the text, the upload-state indicator and a grid of at most nine photos.
 * It also wires the delete, upload-again and cancel buttons, which report the row position to an
 * OnOptionClickListener. Upload-again additionally resends a photo-less diary through the shared
 * BaseEngine diary manager, or calls UploadUtil.initOss when photos exist. setInfo rebuilds
 * urlList, the photo adapter and every button listener, so it is meant to run on each rebind of
 * the row.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.ImagePagerActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Item显示
 */

public class DiaryListItemView extends RelativeLayout {
    private TextView mTvName;
    private RecyclerView mRvPhotos;
    private TextView mTvContent;
    private TextView mTvStatus;//上传状态
    private TextView mTvCancel;//取消
    private TextView mTvDelete;//删除
    private TextView mTvUploadAgain;//重新上传
    /**
     * Delete, upload-again and cancel handlers call this without a null check, so it must be set
     * before the user can tap them.
     */
    private OnOptionClickListener mOnOptionClickListener;
    private ImageView mIvStatus;
    /**
     * URLs of every media item of the most recently bound entry, including those past the ninth;
     * both the photo pager and the upload-again handler read it.
     */
    private ArrayList<String> urlList;
    /**
     * Grid column count chosen in setInfo from the number of media items.
     */
    private int column;
    private Context mContext;

    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        mOnOptionClickListener = onOptionClickListener;
    }

    /**
     * Inflation constructor; the context is kept for loading animations and images and for
     * starting the pager activity.
     */
    public DiaryListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setInfo uses all of these references, so it must only be called after inflation has
        // finished.
        mTvName = (TextView) findViewById(R.id.tv_name);
        mRvPhotos = (RecyclerView) findViewById(R.id.rv_photos);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvStatus = (TextView) findViewById(R.id.tv_upload_status);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvUploadAgain = (TextView) findViewById(R.id.tv_upload_again);
        mIvStatus = (ImageView) findViewById(R.id.iv_upload_status);
    }


    public void setInfo(final DiaryItem diaryItem, final int position) {
        // A null item, or one without DiaryInfo, leaves whatever the row showed before untouched.
        if (diaryItem == null || diaryItem.mDiaryInfo == null) {
            return;
        }
        final DiaryInfo diaryInfo = diaryItem.mDiaryInfo;
        // The creator's name takes precedence, then the logged-in user's name; with no user info
        // at all, the name text keeps its previous value.
        if (diaryInfo.getCreatorInfo()!= null) {
            People people = diaryInfo.getCreatorInfo();
            mTvName.setText("来自" + people.getName() + "的空间");
        } else {
            UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
            if (userInfo != null ) {
                if(!TextUtils.isEmpty(userInfo.getName())){
                    mTvName.setText("来自" + userInfo.getName() + "的空间");
                }
                else{
                    mTvName.setText("");
                }
            }

        }
        // Empty content hides the text view entirely rather than leaving a blank line.
        if (!TextUtils.isEmpty(diaryInfo.getContent())) {
            mTvContent.setText(diaryInfo.getContent());
            mTvContent.setVisibility(VISIBLE);
        } else {
            mTvContent.setVisibility(GONE);
        }
        //页面上传状态显示
        if (!TextUtils.isEmpty(diaryItem.uploadStatus)) {
            // Each recognised status sets the text, icon and buttons. Delete is visible in all of
            // them, upload-again only on failure, and cancel stays hidden. A non-empty status
            // matching none of the three constants changes nothing here.
            String status = diaryItem.uploadStatus;
            //上传中
            if (status.equals(BaseConstant.uploading)) {
                mTvStatus.setText("正在上传");
                mIvStatus.setImageResource(R.mipmap.ic_uploading);
                mTvDelete.setVisibility(VISIBLE);
                mTvUploadAgain.setVisibility(GONE);
                mTvCancel.setVisibility(GONE);
                //开始动画
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
                if(anim!=null){
                    mIvStatus.startAnimation(anim);
                }else {
                    mIvStatus.setAnimation(anim);
                    mIvStatus.startAnimation(anim);
                }
            } else if (status.equals(BaseConstant.upload_success)) {//上传成功
                mTvStatus.setText("上传成功");
                mIvStatus.setImageResource(R.mipmap.ic_upload_success);
                //关闭动画
                mIvStatus.clearAnimation();
                mTvDelete.setVisibility(VISIBLE);
                mTvUploadAgain.setVisibility(GONE);
                mTvCancel.setVisibility(GONE);
            } else if (status.equals(BaseConstant.upload_fail)) {//上传失败
                mTvStatus.setText("上传失败");
                //关闭动画
                mIvStatus.clearAnimation();
                mIvStatus.setImageResource(R.mipmap.ic_upload_fail);
                mTvDelete.setVisibility(VISIBLE);
                mTvUploadAgain.setVisibility(VISIBLE);
                mTvCancel.setVisibility(GONE);
            }
        } else {
            // An item with no upload status is shown exactly like a finished upload.
            mTvStatus.setText("上传成功");
            //关闭动画
            mIvStatus.clearAnimation();
            mIvStatus.setImageResource(R.mipmap.ic_upload_success);
            mTvDelete.setVisibility(VISIBLE);
            mTvUploadAgain.setVisibility(GONE);
            mTvCancel.setVisibility(GONE);
        }

        final List<MultimediaInfo> multimediaInfoList = diaryInfo.getMultimediaList();
        // A fresh list on every bind, so the pager and re-upload never see URLs of a previously
        // bound entry.
        urlList = new ArrayList<>();
        if (multimediaInfoList != null && multimediaInfoList.size() > 0) {
            // A single media item without a URL hides the grid, but its null URL is still added to
            // urlList and an adapter is still set below.
            if (multimediaInfoList.size() == 1 && multimediaInfoList.get(0).getUrl() == null) {
                mRvPhotos.setVisibility(GONE);
            } else {
                mRvPhotos.setVisibility(VISIBLE);
            }
            for (MultimediaInfo multimediaInfo : multimediaInfoList) {
                urlList.add(multimediaInfo.getUrl());
            }

            //根据图片数量对图片组件摆放列数
            int size = multimediaInfoList.size();
            // Example: 1 photo gives 1 column, 2 or 4 give a 2-wide grid, and any other count
            // gives 3. For instance, 7 photos form rows of 3, 3 and 1.
            if (size == 1) {
                column = 1;
            } else if (size == 2 || size == 4) {
                column = 2;
            } else {
                column = 3;
            }

            // Only the first nine items are displayed; e.g. with 12 items, positions 0 to 8 go
            // into the adapter.
            final List<MultimediaInfo> multimediaInfos = new ArrayList<>();
            if (multimediaInfoList.size() > 9) {
                //最多显示9张图片
                multimediaInfos.addAll(multimediaInfoList.subList(0, 9));
            } else {
                multimediaInfos.addAll(multimediaInfoList);
            }
            mRvPhotos.setLayoutManager(new GridLayoutManager(mContext, column));
            // Keeps the inner grid from taking part in the enclosing list's scrolling.
            mRvPhotos.setNestedScrollingEnabled(false);
            //分割线
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(column, getResources().getDimensionPixelSize(R.dimen.padding_middle), true);

            mRvPhotos.setAdapter(new CommonAdapter<MultimediaInfo>(mContext, R.layout.item_image, multimediaInfos) {
                @Override
                public void convert(final ViewHolder holder, final MultimediaInfo multimediaInfo, final int i) {

                    ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
                    final TextView coverTv = (TextView) holder.getView(R.id.cover);

                    if (multimediaInfo.getUrl().contains("http")) {
                        ImageLoader.getInstance().displayImage(multimediaInfo.getUrl() + BaseConstant.OSS_IMAGE_PROCESS_RESIZE, imageView);
                    } else {

                        ImageLoader.getInstance().displayImage("file://" + multimediaInfo.getUrl(), imageView);
                    }
                    //设置图片组件四边距离
                    Utils.setMargins(imageView, Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext), Utils.dp2px(3, mContext));

                    // The ninth cell covers itself with the count of hidden items; e.g. 12 items
                    // show "+3" on index 8.
                    if (multimediaInfoList.size() > 9 && i == 8) {
                        coverTv.setVisibility(VISIBLE);
                        coverTv.setText("+" + (multimediaInfoList.size() - 9));
                    } else {
                        coverTv.setVisibility(GONE);
                    }
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only remote images open the pager. Index i matches urlList because
                            // both lists start from the same first element.
                            if(multimediaInfo.getUrl().contains("http")){
                                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                intent.putExtra("image_index", i);
                                intent.putExtra("image_urls", urlList);
                                mContext.startActivity(intent);
                            }else {
                                BaseConstant.showTipInfo(mContext,R.string.str_data_is_uploading);
                            }
                        }
                    });
                }
            });
        } else {
            mRvPhotos.setVisibility(GONE);
        }
        // Deletion itself is left to the listener; only the row position is passed on.
        mTvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //删除本条信息
                mOnOptionClickListener.clickDelete(position);
            }
        });
        mTvUploadAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is reported first. With no media, an entry with an empty id is sent
                // as a new diary and any other entry as an update; with media, only
                // UploadUtil.initOss is called here.
                mOnOptionClickListener.clickPosition(position);
                //重新上传;
                //1.判断图片是否存在
                if (urlList == null || urlList.size() == 0) {
                    //无图片情况
                    if (TextUtils.isEmpty(diaryInfo.getId())) {
                        //为空上传，不为空更新
                        BaseEngine.singleton().getDiaryMgr().requestDiaryAdd(diaryInfo);
                    } else {
                        //为空上传，不为空更新
                        BaseEngine.singleton().getDiaryMgr().requestDiaryUpdate(diaryInfo);
                    }

                } else {
                    UploadUtil.initOss(mContext);

                }
            }
        });
        // Reports the same clickPosition callback as upload-again, so the listener cannot tell the
        // two apart from the call alone.
        mTvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //上传过程中给个取消监听事件
                mOnOptionClickListener.clickPosition(position);
            }
        });
    }


    /**
     * clickDelete is fired by the delete button; clickPosition is fired by both upload-again and
     * cancel.
     */
    public interface OnOptionClickListener {
        void clickDelete(int position);

        void clickPosition(int position);
    }
}
