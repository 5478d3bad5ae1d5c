/*
 * Fetches task data from the server and caches the reply of each request type in a field that the
 * matching getter returns. Each request method builds its parameters and submits a GET or POST
 * through the inherited mRPCClient with the expected reply type. It returns that call's result
 * straight away. A field changes only later, in afterResponse, when the response code is 0 and the
 * parsed reply is not null. Callers must wait for the reply before reading a getter, which gives
 * null until the first successful reply; failed replies leave the previous value in place.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabItemDevice;
import com.jalvofen.health.core.domain.task.AcographyDay;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.util.HashMap;
import java.util.List;

public class TaskMgr extends BaseMgr {
	
	/**
	 * Each field below is written only by the listener of one request method and read back through
	 * a plain getter.
	 */
	private List<TaskItemInfo> taskItemInfoList;
	private List<AcographyDay> acographyDayList;
	private TaskItemInfo taskItemParamInfo;
	private TaskInfo taskInfoDetail;
	private List<RehabItemDevice> rehabItemDeviceList;



	public TaskMgr() {
		super("TaskMgr");
	}
	
	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	public List<TaskItemInfo> getTaskItemInfoList() {
		return taskItemInfoList;
	}

	public List<AcographyDay> getAcographyList() {return acographyDayList;}

	/**
	 * Returns the single TaskItemInfo cached by requestTaskItemParamList, not a list.
	 */
	public TaskItemInfo getTaskItemParamList() {return taskItemParamInfo;}

	public TaskInfo getTaskInfoDetail() {return taskInfoDetail;}

	public List<RehabItemDevice> getRehabItemDeviceList() {return rehabItemDeviceList;}

	/**
	 * Queries acography days for one user between startTime and endTime. All three values go into
	 * the map as given, even when null or empty, unlike the filtering in
	 * requestTaskDeviceUseNearestList.
	 */
	public int requestTaskAcographyList(String userId, String startTime, String endTime) {
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void afterResponse(int reqCode, int rspCode,
									  Object packet, Bundle extra) {
				if(rspCode==0) {
					ListRes<AcographyDay> response = (ListRes<AcographyDay>) packet;
					if (response!=null){
						acographyDayList=response.getList();
					}
				}
			}

			@Override
			public void onResponse(int reqCode, int rspCode, Object packet){}
		};
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		return mRPCClient.runGet(CommonAPI.API_TASK_ACOGRAPHY_LIST_GET,
				params, new TypeToken<ListRes<AcographyDay>>(){}.getType(), cmdlistener,null);
	}
	
	/**
	 * Posts the given TaskInfo as the request body; the BaseRes reply is ignored and nothing is
	 * cached.
	 */
	public int requestTaskComplete(TaskInfo taskInfo){
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			@Override
			public void afterResponse(int reqCode, int rspCode,
					Object packet, Bundle extra) {
			}
			@Override
			public void onResponse(int reqCode, int rspCode, Object packet){}
		};
		return mRPCClient.runPost(CommonAPI.API_TASK_COMPLETE, null, taskInfo,
				BaseRes.class, cmdlistener);
	}

	/**
	 * Fetches one task by id and caches its info object for getTaskInfoDetail.
	 */
	public int requestTaskInfoDetail(String taskId) {
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void afterResponse(int reqCode, int rspCode,
					Object packet, Bundle extra) {
				if(rspCode==0) {
					InfoRes<TaskInfo> response = (InfoRes<TaskInfo>) packet;
					if (response!=null){
						taskInfoDetail=response.getInfo();
					}
				}
			}
			
			@Override
			public void onResponse(int reqCode, int rspCode, Object packet){}
		};
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("taskId", taskId);
		return mRPCClient.runGet(CommonAPI.API_TASK_DETAIL_GET,
				params, new TypeToken<InfoRes<TaskInfo>>(){}.getType(), cmdlistener,null);
	}

	/**
	 * Fetches the items of a task. A successful reply replaces taskItemInfoList whole rather than
	 * appending to it.
	 */
	public int requestTaskItemList(String taskId){
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void afterResponse(int reqCode, int rspCode,
									  Object packet, Bundle extra) {
				if(rspCode==0) {
					ListRes<TaskItemInfo> response = (ListRes<TaskItemInfo>) packet;
					if (response!=null){
						taskItemInfoList=response.getList();
					}
				}
			}
			
			@Override
			public void onResponse(int reqCode, int rspCode, Object packet){}
		};
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("taskId", taskId);
		return mRPCClient.runGet(CommonAPI.API_TASK_ITEM_SHOW,
				params, new TypeToken<ListRes<TaskItemInfo>>(){}.getType(), cmdlistener,null);
	}
	
	/**
	 * Fetches the parameters of one task item; they arrive as a single InfoRes<TaskItemInfo>
	 * rather than a list.
	 */
	public int requestTaskItemParamList(String taskItemId){
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void afterResponse(int reqCode, int rspCode,
									  Object packet, Bundle extra) {
				if(rspCode==0) {
					InfoRes<TaskItemInfo> response = (InfoRes<TaskItemInfo>) packet;
					if (response!=null){
						taskItemParamInfo=response.getInfo();
					}
				}
			}
			
			@Override
			public void onResponse(int reqCode, int rspCode, Object packet){}
		};
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("taskItemId", taskItemId);
		return mRPCClient.runGet(CommonAPI.API_TASK_ITEM_PARAM_SHOW,
				params, new TypeToken<InfoRes<TaskItemInfo>>(){}.getType(), cmdlistener,null);
	}

	/**
	 * Fetches the most recent device use for a rehab item and replaces rehabItemDeviceList with
	 * the returned list.
	 */
	public int requestTaskDeviceUseNearestList(String rehabItemId, String startDay){
		HttpCommand.OnResponseListener cmdlistener = new HttpCommand.OnResponseListener() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void afterResponse(int reqCode, int rspCode,
									  Object packet, Bundle extra) {
				if(rspCode==0) {
					ListRes<RehabItemDevice> response = (ListRes<RehabItemDevice>) packet;
					if (response!=null){
						rehabItemDeviceList=response.getList();
					}
				}
			}

			@Override
			public void onResponse(int reqCode, int rspCode, Object packet){}
		};

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Null or empty arguments are left out of the query, so passing null for both sends no
		// parameters at all.
		if(!TextUtils.isEmpty(rehabItemId))
			params.put("rehabItemId", rehabItemId);
		if(!TextUtils.isEmpty(startDay))
			params.put("startDay", startDay);
		return mRPCClient.runGet(CommonAPI.API_TASK_ITEM_NEAREST_SHOW,
				params, new TypeToken<ListRes<RehabItemDevice>>(){}.getType(), cmdlistener,null);
	}
}
