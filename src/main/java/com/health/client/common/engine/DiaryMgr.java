/*
 * Handles diaries, comments and praise. Requests go to the server through the inherited
 * HttpCommand, and results are stored either in fields read through getters or in a local table
 * reached through DiaryListDao. Diary add and update record their outcome in that table as a
 * success or failure item, then broadcast "action.upload" with no extras, so receivers learn the
 * outcome from the table. Unread comments and later history pages build up in the held lists,
 * while the single diary info is replaced on each successful fetch. Table queries and the click
 * update select rows by the current user's id from the engine config.
 */
package com.health.client.common.engine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.DiaryListDao;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.BaseConstant;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.diary.CommentInfo;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.PraiseInfo;

import java.util.HashMap;
import java.util.List;

public class DiaryMgr extends BaseMgr {
	
	/**
	 * Put into the result bundle as "count" by requestCommentHistoryShow.
	 */
	public static final int MAX_REQUEST_COUNT = 20;

	private List<DiaryInfo> mUploadDiaryList;
	private DiaryInfo mDiaryInfo;

	/**
	 * Filled by requestCommentUnreadShow and kept until replaced through the setter.
	 */
	private List<CommentInfo> mUnreadCommentList;
	/**
	 * Built up page by page by requestCommentHistoryShow.
	 */
	private List<CommentInfo> mCommentHistoryList;

	/**
	 * Protected, so instances come from a subclass or from this package.
	 */
	protected DiaryMgr() {
		super("DiaryMgr");
	}

	public List<CommentInfo> getUnreadCommentList() {
		return this.mUnreadCommentList;
	}

	public void setUnreadCommentList(List<CommentInfo> mUnreadCommentList) {
		this.mUnreadCommentList = mUnreadCommentList;
	}

	public List<CommentInfo> getCommentHistoryList() {
		return this.mCommentHistoryList;
	}

	public DiaryInfo getDiaryInfo() {
		return this.mDiaryInfo;
	}

	/**
	 * Needs a current user in the config, because its id is read directly to select the rows.
	 */
	public List<DiaryItem> getUploadDiaryList() {
		String selectArgs[] = { BaseEngine.singleton().getConfig().getUserInfo().getUserId() };

		return DiaryListDao.getInstance().queryList(selectArgs);
	}

	/**
	 * The same query narrowed to one status, such as the upload_success or upload_fail values
	 * written after add and update.
	 */
	public List<DiaryItem> getUploadDiaryListByStatus(String status) {
		String selectArgs[] = { BaseEngine.singleton().getConfig().getUserInfo().getUserId(), status };

		return DiaryListDao.getInstance().queryListByStatus(selectArgs);
	}

	/**
	 * Rewrites the stored row that matches the current user and the diary's happen time with the
	 * given item.
	 */
	public void setUploadDiaryClicked(DiaryItem diaryItem) {

		String selection[] = { BaseEngine.singleton().getConfig().getUserInfo().getUserId(),
				diaryItem.mDiaryInfo.getHappenTime() };

		DiaryListDao.getInstance().update(selection, diaryItem);
	}

	/**
	 * Called from the add and update responses on both success and failure.
	 */
	public void setUploadDiary(DiaryItem diaryItem) {

		DiaryListDao.getInstance().insert(diaryItem);

	}

	/**
	 * Deletes by diary id alone and returns the count that the DAO reports.
	 */
	public int delete(String diaryid) {
		String[] whereArgs = { diaryid };
		return DiaryListDao.getInstance().delete(whereArgs);
	}

	/**
	 * Status 0 stores the item as upload_success and any other status as upload_fail. In both
	 * cases the broadcast is sent after the insert call.
	 */
	public int requestDiaryAdd(final DiaryInfo diaryInfo) {

		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {
				if (statusCode == 0) {
					DiaryItem diaryItem = new DiaryItem(diaryInfo, "", BaseConstant.upload_success, 0);
					BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
					Intent intent = new Intent();
					intent.setAction("action.upload");
					BaseApplication.getContext().sendBroadcast(intent);
				} else {
					DiaryItem diaryItem = new DiaryItem(diaryInfo, "", BaseConstant.upload_fail, 0);
					BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
					Intent intent = new Intent();
					intent.setAction("action.upload");
					BaseApplication.getContext().sendBroadcast(intent);
				}
			}
		};

		return mRPCClient.runPost(CommonAPI.API_DIARY_ADD, null, diaryInfo, BaseRes.class, receiver);
	}

	/**
	 * Same handling as requestDiaryAdd, including storing an upload item for the updated diary.
	 */
	public int requestDiaryUpdate(final DiaryInfo diaryInfo) {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {
				if (statusCode == 0) {
					DiaryItem diaryItem = new DiaryItem(diaryInfo, "", BaseConstant.upload_success, 0);
					BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
					Intent intent = new Intent();
					intent.setAction("action.upload");
					BaseApplication.getContext().sendBroadcast(intent);
				} else {
					DiaryItem diaryItem = new DiaryItem(diaryInfo, "", BaseConstant.upload_fail, 0);
					BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
					Intent intent = new Intent();
					intent.setAction("action.upload");
					BaseApplication.getContext().sendBroadcast(intent);
				}

			}

		};

		return mRPCClient.runPost(CommonAPI.API_DIARY_UPDATE, null, diaryInfo, BaseRes.class, receiver);

	}

	/**
	 * The server reply is ignored and the local table is not touched; delete removes a stored row.
	 */
	public int requestDiaryDelete(final DiaryInfo diaryInfo) {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {

			}

		};

		return mRPCClient.runPost(CommonAPI.API_DIARY_DELETE, null, diaryInfo, BaseRes.class, receiver);
	}

	/**
	 * The praise and comment add and delete calls only send the request; their listeners do
	 * nothing with the reply.
	 */
	public int requestPraiseAdd(final PraiseInfo praiseInfo) {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {

			}
		};

		return mRPCClient.runPost(CommonAPI.API_PRAISE_ADD, null, praiseInfo, BaseRes.class, receiver);
	}

	public int requestPraiseDelete(final PraiseInfo praiseInfo) {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {

			}
		};

		return mRPCClient.runPost(CommonAPI.API_PRAISE_DELETE, null, praiseInfo, BaseRes.class, receiver);
	}

	public int requestCommentAdd(final CommentInfo commentInfo) {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {

			}
		};

		// The reply is typed as an InfoRes of String; it is parsed but not kept.
		return mRPCClient.runPost(CommonAPI.API_COMMENT_ADD, null, commentInfo, new TypeToken<InfoRes<String>>() {
		}.getType(), receiver);
	}

	public int requestCommentDelete(final CommentInfo commentInfo) {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {

			}
		};

		return mRPCClient.runPost(CommonAPI.API_COMMENT_DELETE, null, commentInfo, BaseRes.class, receiver);
	}

	/**
	 * A held list that is not empty gets each new page inserted at its front, and an empty or
	 * missing list is replaced by the page.
	 */
	public int requestCommentUnreadShow() {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {
				if (statusCode == 0) {
					ListRes<CommentInfo> commentInfoListRes = (ListRes<CommentInfo>) data;
					if (commentInfoListRes != null) {
						if (mUnreadCommentList != null && mUnreadCommentList.size() > 0) {
							if (commentInfoListRes.getList() != null) {
								// For example, with 3 held comments and a page of 2, the list
								// becomes the 2 new ones followed by the 3 old ones.
								mUnreadCommentList.addAll(0, commentInfoListRes.getList());
							}
						} else {
							mUnreadCommentList = commentInfoListRes.getList();
						}
					}
				}
			}
		};

		return mRPCClient.runGet(CommonAPI.API_COMMENT_UNREAD_SHOW, null, new TypeToken<ListRes<CommentInfo>>() {
		}.getType(), receiver, null);
	}

	/**
	 * The count is parsed as an InfoRes of Integer, but the listener does not store it.
	 */
	public int requestCommentUnreadCount() {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {
			}
		};

		return mRPCClient.runGet(CommonAPI.API_COMMENT_UNREAD_COUNT_GET, null, new TypeToken<InfoRes<Integer>>() {
		}.getType(), receiver, null);
	}

	/**
	 * An empty startIndex replaces the history. Otherwise the page is appended to the list loaded
	 * earlier, or starts it when none is stored.
	 */
	public int requestCommentHistoryShow(final String startIndex) {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {
				if (statusCode == 0) {
					ListRes<CommentInfo> commentInfoListRes = (ListRes<CommentInfo>) data;
					if (commentInfoListRes != null) {
						if (TextUtils.isEmpty(startIndex)) {
							mCommentHistoryList = commentInfoListRes.getList();
						} else if (mCommentHistoryList == null) {
							mCommentHistoryList = commentInfoListRes.getList();
						} else {
							// A later page with a null list leaves the stored history unchanged.
							if (commentInfoListRes.getList() != null) {
								mCommentHistoryList.addAll(commentInfoListRes.getList());
							}
						}
					}
				}
				// Set for every status, so a caller reading "count" sees 20 whether or not the
				// page loaded.
				result.putInt("count", MAX_REQUEST_COUNT);
			}
		};

		HashMap<String, Object> params = new HashMap<String, Object>();
		// startIndex is sent even when it is null or empty, unlike DayBillMgr, which leaves an
		// empty one out.
		params.put("startIndex", startIndex);

		return mRPCClient.runGet(CommonAPI.API_COMMENT_HISTORY_SHOW, params, new TypeToken<ListRes<CommentInfo>>() {
		}.getType(), receiver, null);
	}

	/**
	 * On status 0 the fetched info replaces mDiaryInfo. On failure the earlier value stays, so
	 * getDiaryInfo may still return a diary fetched before.
	 */
	public int requestDiaryInfo(final String diaryId) {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {
				if (statusCode == 0) {
					InfoRes<DiaryInfo> diaryInfoRes = (InfoRes<DiaryInfo>) data;
					if (diaryInfoRes != null) {
						mDiaryInfo = diaryInfoRes.getInfo();
					}
				}
			}
		};

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("diaryId", diaryId);

		return mRPCClient.runGet(CommonAPI.API_DIARY_INFO_GET, params, new TypeToken<InfoRes<DiaryInfo>>() {
		}.getType(), receiver, null);
	}
}
