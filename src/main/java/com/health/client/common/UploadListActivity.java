/*
 * Lists the diaries that are waiting to upload, each under a time header row, and uploads the
 * chosen one. A row tap stores its index in optionPosition. When the OSS token message arrives,
 * updateFiles sends that diary's local media to OSS. uploadSuccess counts the finished files and,
 * after the last one, asks the diary manager to add or update the diary. The add and update
 * replies mark the row as uploaded and broadcast "action.upload". Delete does the same broadcast
 * and rebuilds the list.
 */
package com.health.client.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.engine.dao.WorkspaceDao;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.item.TimeItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.view.DiaryListItemView;
import com.health.client.common.view.MainTimeView;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadListActivity extends BaseListActivity implements
		DiaryListItemView.OnOptionClickListener, UploadUtil.OnUploadListener {

	/**
	 * Row kinds, stored in each item's type field and returned as the adapter's view type, so they
	 * must stay within 0 to listViewTypeCount - 1.
	 */
	public final static int TYPE_TIME = 0;
	public final static int TYPE_DIARY = 1;
	private final int listViewTypeCount = 2;

	private Adapter mAdapter;
	private List<MultimediaInfo> mMultimediaList;
	private DiaryInfo mOptionDiaryInfo;
	/**
	 * Index into mItems of the last tapped diary row. All three message handlers read it, so it
	 * must point at a DiaryItem when they run.
	 */
	private int optionPosition;
	UploadUtil uploadUtil;

	private String userId;
	/**
	 * Per-diary batch counters: uploadSuccess sends the diary request only when the success count
	 * reaches needUploadCount.
	 */
	private int uploadSuccessCount = 0;
	private int needUploadCount = 0;

	@Override
	protected String getLocalCacheDir() {
		return null;
	}

	@Override
	protected int getMoreType() {
		return -1;
	}

	@Override
	protected void onAvatarLoaded(View view, int position, String text,
			Bitmap bitmap) {

	}

	@Override
	protected void onImageLoaded(View view, int position, String url,
			int imageIndex, Bitmap bitmap) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		initViews();
	}

	private void initViews() {
		initTitle("上传记录");
		mListView = (ListView) findViewById(R.id.list);
		mEmpty = findViewById(R.id.empty);
		// Used as the prefix of generated picture names in updateFiles.
		userId = BaseEngine.singleton().getConfig().getUserInfo().getUserId();
		uploadUtil = new UploadUtil();
		uploadUtil.setOnUploadListener(this);
		updateList();
	}

	private void updateList() {

		List<DiaryItem> uploadDiary = BaseEngine.singleton().getDiaryMgr()
				.getUploadDiaryList();
		List<BaseItem> items = new ArrayList<BaseItem>();
		// Each diary adds two rows, a time header and then the diary itself. For example, 3
		// diaries give 6 rows, with the diaries at positions 1, 3 and 5.
		if (uploadDiary != null && uploadDiary.size() > 0) {
			for (DiaryItem diaryInfo : uploadDiary) {
				items.add(new TimeItem(diaryInfo.mDiaryInfo.getHappenTime(),
						TYPE_TIME));
				// A new DiaryItem is built from the stored diary info and upload status, with an
				// empty string as its second argument.
				items.add(new DiaryItem(diaryInfo.mDiaryInfo, "",
						diaryInfo.uploadStatus, TYPE_DIARY));
			}
		}
		mItems = items;
		// The adapter reads mItems directly, so after the first call it only needs notifying.
		if (mAdapter == null) {
			mAdapter = new Adapter(this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		if (mItems != null && mItems.size() > 0) {
			setEmptyVisible(false, false);
		} else {
			setEmptyVisible(true, false);
		}
	}

	@Override
	public void onRegisterMsgReceiver() {
		// 日记上传
		registerMsgReceiver(CommonAPI.API_DIARY_ADD, new BaseMsgLooper.OnMsgListener() {

			@Override
			public void onMsg(Message msg) {
				// Marks the row at optionPosition as uploaded and saves that status through the
				// diary manager. The broadcast lets other listeners of "action.upload" react.
				if (isMsgOK(msg)) {// 成功
					DiaryItem diaryItem = (DiaryItem) mItems
							.get(optionPosition);
					diaryItem.setUploadStatus(BaseConstant.upload_success);
					BaseEngine.singleton().getDiaryMgr()
							.setUploadDiary(diaryItem);
					Intent signIntent = new Intent();
					signIntent.setAction("action.upload");
					sendBroadcast(signIntent);
					mAdapter.notifyDataSetChanged();

				} else if (isMsgError(msg)) {// 失败
					BaseConstant.showError(UploadListActivity.this, msg);
				}
			}

		});

		// 更新日记提交
		registerMsgReceiver(CommonAPI.API_DIARY_UPDATE, new BaseMsgLooper.OnMsgListener() {

			@Override
			public void onMsg(Message msg) {
				if (isMsgOK(msg)) {// 成功
					DiaryItem diaryItem = (DiaryItem) mItems
							.get(optionPosition);
					diaryItem.setUploadStatus(BaseConstant.upload_success);
					mAdapter.notifyDataSetChanged();
					Intent signIntent = new Intent();
					signIntent.setAction("action.upload");
					sendBroadcast(signIntent);
				} else if (isMsgError(msg)) {// 失败
					BaseConstant.showError(UploadListActivity.this, msg);
				}
			}
		});

		// oss获取token成功后获取图片上传
		registerMsgReceiver(CommonAPI.API_OSS_TOKEN_GET, new BaseMsgLooper.OnMsgListener() {

			@Override
			public void onMsg(Message msg) {
				if (isMsgOK(msg)) {// 成功
					// Takes the diary and media list from the tapped row. updateFiles and
					// uploadSuccess both work on these fields.
					DiaryItem diaryItem = (DiaryItem) mItems
							.get(optionPosition);
					mOptionDiaryInfo = diaryItem.mDiaryInfo;
					mMultimediaList = mOptionDiaryInfo.getMultimediaList();
					updateFiles();
				} else if (isMsgError(msg)) {// 失败
					BaseConstant.showError(UploadListActivity.this, msg);
				}
			}
		});
	}

	@Override
	public void clickPosition(int position) {
		// Only records the tap. The upload itself starts in the OSS token handler.
		optionPosition = position;
	}

	@Override
	public void clickDelete(int position) {
		// 删除
		DiaryItem diaryItem = (DiaryItem) mItems.get(position);
		BaseEngine.singleton().getDiaryMgr()
				.delete(diaryItem.mDiaryInfo.getHappenTime());
		// The feed's local row of the diary goes too, so the home tab no longer lists it.
		WorkspaceDao.getInstance().deleteLocal(diaryItem.mDiaryInfo.getHappenTime());
		Intent signIntent = new Intent();
		signIntent.setAction("action.upload");
		sendBroadcast(signIntent);
		// Rebuilds every row from the diary manager, so positions after the deleted diary move up.
		updateList();
	}

	private void updateFiles() {
		// each diary upload starts a fresh count
		uploadSuccessCount = 0;
		needUploadCount = 0;
		for (int i = 0; i < mMultimediaList.size(); i++) {
			MultimediaInfo mediaInfo = mMultimediaList.get(i);
			// A URL that already contains the OSS diary photo path counts as on the server and is
			// neither counted nor uploaded.
			if (mediaInfo.getUrl().contains(BaseConstant.OSS_URL_DIARY_PHOTO)) {
				continue;
			}
			needUploadCount++;
			// The loop index keeps names distinct when two files start in the same millisecond.
			// The string is then MD5-hashed and given a .jpg suffix.
			String pictureName = userId + System.currentTimeMillis() + i;
			Log.i("pictures----", pictureName);
			pictureName = MD5Util.MD5Encode(pictureName) + ".jpg";
			uploadUtil.uploadFileToOss(this,
					BaseConstant.OSS_URL_DIARY_PHOTO, pictureName,
					mediaInfo.getUrl(), mediaInfo);
		}
		// With nothing to upload, no upload callback will come, so an existing diary is updated
		// here directly and a new one is added.
		if (TextUtils.isEmpty(mOptionDiaryInfo.getId()) == false) {
			// With files pending, the request is left to uploadSuccess.
			if (needUploadCount == 0) {
				mOptionDiaryInfo.setMultimediaList(mMultimediaList);
				BaseEngine.singleton().getDiaryMgr()
						.requestDiaryUpdate(mOptionDiaryInfo);
			}
		} else if (needUploadCount == 0) {
			mOptionDiaryInfo.setMultimediaList(mMultimediaList);
			BaseEngine.singleton().getDiaryMgr()
					.requestDiaryAdd(mOptionDiaryInfo);
		}
	}

	@Override
	public synchronized void uploadSuccess(String folderName, String fileName,
			Object otherData) {
		// The first success of a batch starts a new list holding the media already on the server,
		// and every uploaded item is appended to it with its server URL.
		if (uploadSuccessCount == 0) {
			List<MultimediaInfo> uploadedList = new ArrayList<MultimediaInfo>();
			for (MultimediaInfo info : mMultimediaList) {
				if (info.getUrl().contains(BaseConstant.OSS_URL_DIARY_PHOTO)) {
					uploadedList.add(info);
				}
			}
			mMultimediaList = uploadedList;
		}
		uploadSuccessCount++;
		MultimediaInfo mediaInfo = (MultimediaInfo) otherData;
		// Replaces the local path with the server URL, built from the OSS head, the folder and the
		// file name.
		mediaInfo.setUrl(BaseConstant.OSS_URL_HEAD + folderName + fileName);
		mediaInfo.setType(1);
		mMultimediaList.add(mediaInfo);
		if (uploadSuccessCount == needUploadCount) {
			mOptionDiaryInfo.setMultimediaList(mMultimediaList);
			if (TextUtils.isEmpty(mOptionDiaryInfo.getId()) == false) {
				BaseEngine.singleton().getDiaryMgr()
						.requestDiaryUpdate(mOptionDiaryInfo);
			} else {
				BaseEngine.singleton().getDiaryMgr()
						.requestDiaryAdd(mOptionDiaryInfo);
			}
		}
	}

	@Override
	public void uploadFail() {
		// After a reset, a later success finds the count at 0 and starts a new list from
		// mMultimediaList again.
		uploadSuccessCount = 0;
		needUploadCount = 0;
	}

	private class Adapter extends BaseAdapter {

		private Context mContext;

		public Adapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			if (mItems == null)
				return 0;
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
		public int getItemViewType(int position) {
			// Relies on the adapter only asking for positions in range, since getItem returns null
			// otherwise.
			final BaseItem item = (BaseItem) getItem(position);
			return item.type;
		}

		@Override
		public int getViewTypeCount() {
			return listViewTypeCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BaseItem item = (BaseItem) getItem(position);
			if (item == null) {
				return null;
			}
			// A recycled convertView is reused without checking its type. That works because
			// getItemViewType makes the list pass back a view of the same kind.
			if (convertView == null) {
				if (item.type == TYPE_TIME) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.list_upload_time, parent, false);
				} else if (item.type == TYPE_DIARY) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.list_upload_diary_item, parent, false);
				} else {
					// Any other type gets the "more" row with a progress holder. This branch is
					// the only one that sets a tag.
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.list_more, parent, false);
					BaseConstant.MoreItemHolder holder = new BaseConstant.MoreItemHolder();
					holder.progressBar = convertView
							.findViewById(R.id.more_item_progress);
					convertView.setTag(holder);
				}
			}
			if (item.type == TYPE_TIME) {
				TimeItem timeItem = (TimeItem) item;
				// Requires the root of list_upload_time to be a MainTimeView, and the root of
				// list_upload_diary_item to be a DiaryListItemView.
				MainTimeView timeText = (MainTimeView) convertView;
				timeText.setInfo(timeItem, position);
			} else if (item.type == TYPE_DIARY) {
				DiaryItem diaryItem = (DiaryItem) item;
				DiaryListItemView diaryView = (DiaryListItemView) convertView;
				diaryView.setInfo(diaryItem, position);
				// Links the row's click and delete callbacks to this activity, which receives the
				// position passed to setInfo.
				diaryView.setOnOptionClickListener(UploadListActivity.this);
			}
			return convertView;
		}
	}
}
