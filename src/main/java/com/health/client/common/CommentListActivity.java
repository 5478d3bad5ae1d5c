package com.health.client.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.BaseDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.diary.CommentInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/*
 * 最近评论
 */

public class CommentListActivity extends BaseActivity {

	/**
	 * Recent unread comments. The list comes from the diary manager and is shown through a
	 * RecyclerView.
	 */
	private List<CommentInfo> mCommentInfoList;

	private RecyclerView mRecyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycler);
		initViews();
	}

	private void initViews() {

		initTitle("详情");
		// 2: 按钮类型的右侧工具
		Button right = (Button) mTitleBar.setRightTool(2);
		right.setText("清空");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BaseDialog.showCommonDialog(CommentListActivity.this, R.string.presentation,
						R.string.str_sure_delete_all, null, true,
						R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
							@Override
							public void onPositiveClick() {
								// Clearing empties both the manager's list and the list the
								// adapter shows, then refreshes the view.
								BaseEngine.singleton().getDiaryMgr().setUnreadCommentList(null);
								if (mCommentInfoList != null) {
									mCommentInfoList.removeAll(mCommentInfoList);
								}
								if (mRecyclerView.getAdapter() != null) {
									mRecyclerView.getAdapter().notifyDataSetChanged();
								}
								return;
							}

							@Override
							public void onNegativeClick() {
								return;
							}
						});
			}
		});

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);

		mCommentInfoList = BaseEngine.singleton().getDiaryMgr().getUnreadCommentList();
		// Cached comments are shown at once. The request below brings fresh ones through
		// API_COMMENT_UNREAD_SHOW.
		if (mCommentInfoList != null && mCommentInfoList.size() > 0) {
			updateList();
		}
		BaseEngine.singleton().getDiaryMgr().requestCommentUnreadShow();
	}

	private void updateList() {
		mCommentInfoList = BaseEngine.singleton().getDiaryMgr().getUnreadCommentList();
		// An empty or missing list returns before the adapter is replaced, so any rows already
		// shown stay.
		if (null == mCommentInfoList || mCommentInfoList.size() == 0) {
			return;
		}
		mRecyclerView.setAdapter(new CommonAdapter<CommentInfo>(this, R.layout.recycler_comment_item, mCommentInfoList) {
			@Override
			protected void convert(ViewHolder holder, final CommentInfo commentInfo, int position) {

				ImageView iv_avatar = holder.getView(R.id.iv_avatar);
				TextView tv_name = holder.getView(R.id.tv_name);
				TextView tv_content = holder.getView(R.id.tv_content);
				TextView tv_date = holder.getView(R.id.tv_date);
				RelativeLayout rl_root = holder.getView(R.id.rl_root);

				People reviewerInfo = commentInfo.getReviewerInfo();
				if(reviewerInfo!=null){
					// Fields are always set, with "" for missing values, so recycled rows don't
					// keep old text.
					if (!TextUtils.isEmpty(reviewerInfo.getName()))
						tv_name.setText(reviewerInfo.getName());
					else
						tv_name.setText("");

					//头像加载
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.mipmap.ic_default_avatar_circle) // 设置图片下载期间显示的图片
							.showImageOnFail(R.mipmap.ic_default_avatar_circle) // 设置图片加载/解码过程中错误时候显示的图片
							.showImageForEmptyUri(R.mipmap.ic_default_avatar_circle)  // 设置图片Uri为空或是错误的时候显示的图片
							.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
							.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
							.displayer(new RoundedBitmapDisplayer(4))// 设置成圆角图片
							.bitmapConfig(Bitmap.Config.RGB_565)   // 设置图片的解码类型
							.build();
					// Rounded corners of 4 and RGB_565 decoding, which uses 2 bytes per pixel
					// instead of 4 for ARGB_8888.
					ImageLoader.getInstance().displayImage(reviewerInfo.getPortrait(), iv_avatar, options);
				}else{
					tv_name.setText("");
				}

				if (!TextUtils.isEmpty(commentInfo.getContent()))
					tv_content.setText(commentInfo.getContent());
				else
					tv_content.setText("");
				if (!TextUtils.isEmpty(commentInfo.getModifiedTime()))
					tv_date.setText(commentInfo.getModifiedTime());
				else
					tv_date.setText("");

				rl_root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CommentListActivity.this, DiaryDetailActivity.class);
						// The diary id is passed under the extra key "id".
						intent.putExtra("id", commentInfo.getDiaryId());
						startActivity(intent);
					}
				});

			}
		});
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver(CommonAPI.API_COMMENT_UNREAD_SHOW, new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				// On a failed message the error is shown and the list stays as it was.
				if (isMsgOK(msg)) {
					updateList();
				} else {
					BaseConstant.showError(CommentListActivity.this, msg);
				}
			}
		});
	}
}
