/*
 * Keeps the user's workspace entries both in the local WorkspaceDao store and in an in-memory
 * list. requestWorkspaceShow pulls one page from the server. Its onResponse writes the page to the
 * store. Its afterResponse replaces the in-memory list on a first page (no startIndex) or appends
 * to it on later pages. getWorkspaceListByLimit reads pages of up to MAX_REQUEST_COUNT rows back
 * from the store, and the insert and delete helpers change the store directly.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.WorkspaceDao;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkspaceMgr extends BaseMgr {

	/**
	 * Page size used both as the row limit for store queries and as the count put into the reply's
	 * extra bundle.
	 */
	public final static int MAX_REQUEST_COUNT = 20;
	private HashMap<String, List<AppointInfo>> rehabPlanMap;
	private HashMap<String, List<AppointInfo>> appointInfoMap;

	private List<WorkspaceInfo> mWorkspaceInfoList ;

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	protected WorkspaceMgr() {
		super("WorkspaceMgr");
	}

	public List<WorkspaceInfo> getWorkspaceInfoList() {
		return mWorkspaceInfoList;
	}

	/**
	 * flag true reads the bound user and false reads the own user. If that user is missing,
	 * getUserInfo is used instead. The store query then covers that single user id, starting at
	 * offset.
	 */
	public List<WorkspaceInfo> getWorkspaceListByLimit(int offset, boolean flag){
		UserInfo userInfo = flag? BaseEngine.singleton().getConfig().getMyBindUserInfo() : BaseEngine.singleton().getConfig().getMyUserInfo();
		if (userInfo==null) {
			userInfo = BaseEngine.singleton().getConfig().getUserInfo();
		}
		String[] userIds = {
				userInfo.getUserId()
		};
		return WorkspaceDao.getInstance().queryList(userIds, offset, MAX_REQUEST_COUNT);
	}

	public void setWorkspaceInfo(WorkspaceInfo info){
		WorkspaceDao.getInstance().insert(info);
	}

	/**
	 * Wraps the single id in an array and returns the store's result for that delete.
	 */
	public int delete(String id){
		 String[] ids = new String[]{
		 	id
		};
		return WorkspaceDao.getInstance().delete(ids);
	}

	public HashMap<String, List<AppointInfo>> getRehabPlanMap() {
		return rehabPlanMap;
	}

	public void setRehabPlanMap(HashMap<String, List<AppointInfo>> rehabPlanMap) {
		this.rehabPlanMap = rehabPlanMap;
	}

	/**
	 * isMain picks whose workspace is requested, as flag does in getWorkspaceListByLimit. An empty
	 * startIndex means the first page.
	 */
	public int requestWorkspaceShow(final String startIndex, final boolean isMain) {
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onResponse(int reqCode, int rspCode, Object packet) {
				if(rspCode == 0) {
					ListRes<WorkspaceInfo> response =
							(ListRes<WorkspaceInfo>) packet;
					if(response !=null) {
						List<WorkspaceInfo> worklist = response.getList();
						// isMain is passed on to the store along with the page.
						WorkspaceDao.getInstance().insert(worklist, isMain);
					}
				}
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			public void afterResponse(int reqCode, int rspCode, Object packet,
					Bundle extra) {
				if(rspCode==0) {
					ListRes<WorkspaceInfo> response =
							(ListRes<WorkspaceInfo>) packet;
					if(response !=null) {
						// With no startIndex the list is replaced, even by null. With one,
						// non-null pages are appended, so a first page of 20 and a second of 20
						// give 40 entries.
						if(TextUtils.isEmpty(startIndex)) {
							mWorkspaceInfoList = response.getList();
						}else if(response.getList() != null) {
							if (mWorkspaceInfoList == null) {
								mWorkspaceInfoList = new ArrayList<>();
							}
							mWorkspaceInfoList.addAll(response.getList());
						}
					}
				}
				// The page size is put into extra whatever the response code was.
				extra.putInt("count", MAX_REQUEST_COUNT);
			}
		};
		HashMap<String, Object>params = new HashMap<>();
		if (!TextUtils.isEmpty(startIndex)){
			params.put("startIndex", startIndex);
		}
		final String userId;
		if (isMain){
			UserInfo userInfo = BaseEngine.singleton().getConfig().getMyBindUserInfo();
			userId = userInfo!=null?userInfo.getUserId():null;
		}else{
			UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
			userId = userInfo!=null?userInfo.getUserId():null;
		}

		// If neither user is found, the request is sent without a userId parameter.
		if (!TextUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}
		return mRPCClient.runGet(CommonAPI.API_USER_WORKSPACE_SHOW,
				params, new TypeToken<ListRes<WorkspaceInfo>>(){}.getType(), cmdlistener,null);
	}
}
