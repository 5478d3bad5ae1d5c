/*
 * Wraps the appointment, booking, occupancy and rehab-item endpoints of CommonAPI behind one
 * manager. Each request method builds a parameter map or a body object and hands it to mRPCClient
 * together with a response type and a listener. Read requests go through runGet, and their
 * afterResponse callbacks store the parsed list in a private field only when result is 0 and the
 * response object is non-null; the matching getter then returns that field. Write requests go
 * through runPost with listeners that do nothing, so they leave no state here. The history and
 * future lists are paged: they are replaced when startIndex is empty and appended to otherwise.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.appointment.bean.MyAppointInfoNew;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.appoint.AppointTarget;
import com.jalvofen.health.core.domain.booking.BookingParam;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.occupancy.OccupancyInfo;
import com.jalvofen.health.core.domain.rehab.RehabCategory;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.schedule.SchedulePlan;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointMgrNew extends BaseMgr {
	/**
	 * Set together with mMyAppointInfoNewList from a single response in
	 * requestDoctorNearestAppointList, so after a success both fields refer to the same list
	 * object.
	 */
	private List<AppointInfo> mAppointInfoList;
	private List<MyAppointInfoNew> mMyAppointInfoNewList;
	
	
	/**
	 * Filled by requestOccupancyInfoShow; like every cached list here it stays null until its
	 * request succeeds, and a later failed request leaves the earlier value in place.
	 */
	private List<OccupancyInfo> mOccupancyInfoList;
	/**
	 * Filled by requestUserAppointInfoShow; each successful call replaces it rather than merging,
	 * so it holds only the last doctorId and day asked for.
	 */
	private List<AppointInfo> mMyBookingList;
	/**
	 * Filled by requestBookingUserNearestShow.
	 */
	private List<MyAppointInfoNew> mMyNearestBookingList;
	private List<SchedulePlan> mBookingPlanInfoList;
	/**
	 * Filled by requestRehabSubItemShow, kept apart from mSearchRehabList so that a name search
	 * does not overwrite the category listing.
	 */
	private List<RehabItemInfo> mRehabItemInfoList;
	private List<RehabItemInfo> mSearchRehabList;
	/**
	 * Filled by requestRehabCategoryShow.
	 */
	private List<RehabCategory> mCategoryInfoList;
	/**
	 * Filled by requestBookingUserDayShow, while mHospitalUserBookingList below is filled by
	 * requestHospitalUserAppointInfoDayShow.
	 */
	private List<MyAppointInfoNew> mMyUserBookingList;
	private List<MyAppointInfoNew> mHospitalUserBookingList;
	
	/**
	 * Paged list built by requestAppointInfoFutureUserShow; pages are appended in the order their
	 * responses arrive.
	 */
	private List<AppointInfo> mMyFutureBookingList;
	
	/**
	 * Paged list built by requestBookingHistoryUserShow in the same way as mMyFutureBookingList.
	 */
	private List<SchedulePlan> mMyHistoryBookingList;

	public AppointMgrNew() {
		super("AppointMgrNew");
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}
	
	/**
	 * Returns the cached reference itself, not a copy, so a caller that edits the list changes
	 * what later getter calls return.
	 */
	public List<MyAppointInfoNew> getMyAppointInfoList(){
		return mMyAppointInfoNewList;
	}
	
	public List<AppointInfo> getAppointInfoList() {
		return mAppointInfoList;
	}
	public List<AppointInfo> getMyBookingList(){
		return mMyBookingList;
	}

	public List<SchedulePlan> getMyHistoryBookingList() {
		return mMyHistoryBookingList;
	}

	public List<AppointInfo> getMyFutureBookingList() {
		return mMyFutureBookingList;
	}

	public List<OccupancyInfo> getOccupancyInfoList() {
		return mOccupancyInfoList;
	}


	public List<MyAppointInfoNew> getMyNearestBookingList(){
		return mMyNearestBookingList;
	}
	
	public List<SchedulePlan> getBookingPlanInfoListCache() {
		return mBookingPlanInfoList;
	}
	public List<RehabItemInfo> getRehabItemInfoList(){
		return mRehabItemInfoList;
	}
	
	public List<MyAppointInfoNew> getMyUserBookingList() {
		return mMyUserBookingList;
	}
	public List<MyAppointInfoNew> getHospitalUserBookingList() {
		return mHospitalUserBookingList;
	}

	
	public List<RehabCategory> getCategoryInfoList(){
		return mCategoryInfoList;
	}
	
	public List<RehabItemInfo> getSearchRehabList(){
		return mSearchRehabList;
	}


	
	/**
	 * Sends doctorId as a GET parameter, parses the reply as ListRes<MyAppointInfoNew>, and
	 * returns the int from runGet unchanged.
	 */
	public int requestDoctorNearestAppointList(String doctorId){
		// 返回的list同时赋给mAppointInfoList和mMyAppointInfoNewList
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			
			@Override
			public void onResponse(int id, int result, Object obj) {
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void afterResponse(int arg0, int result, Object obj, Bundle arg3) {
				
				// A non-zero result leaves both cached lists as they were.
				if (result == 0) {
					ListRes<AppointInfo> listRes=(ListRes<AppointInfo>) obj;
						if(listRes!=null){
							mAppointInfoList=listRes.getList();
						}
						
					
					// This casts the same response object a second time, so mMyAppointInfoNewList
					// ends up holding the same list reference as mAppointInfoList.
					ListRes<MyAppointInfoNew> listRes2 = (ListRes<MyAppointInfoNew>) obj;
					if(listRes2!=null) {
						mMyAppointInfoNewList = listRes2.getList();
					}
					
				}
				
			}
		};
		
		
		Map<String,Object> params=new HashMap<String,Object>();
		// doctorId is put even when it is null or empty.
		params.put("doctorId", doctorId);
		
		return	mRPCClient.runGet(CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW, params,
				new TypeToken<ListRes<MyAppointInfoNew>>(){}.getType(), l, null);
		
	}
	
	
	
	
	/**
	 * <br>
	 * 功能简述: 添加预约接口<br>
	 */
	public int requestAppointInfoAdd(AppointInfo appointInfo) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}

			// Empty, as in every runPost method below: the add response is not kept in this
			// manager.
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
			}
		};

		// 2.执行HttpCommand
		return mRPCClient.runPost(CommonAPI.API_APPOINT_ADD, null,appointInfo, 
				new TypeToken<ListRes<RehabItemInfo>>() {}.getType(), l);
	}
	
	/**
	 * 	复制预约接口<br>
	 */
	public int requestAppointCopy(BookingParam bookingParam) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}

			// The copy request sends bookingParam as the body and parses the reply as a plain
			// BaseRes.
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
			}
		};

		// 2.执行HttpCommand
		return mRPCClient.runPost(CommonAPI.API_BOOKING_COPY, null,bookingParam, 
				BaseRes.class, l);
	}

	/**
	 * <br>
	 * 功能简述:批量添加预约<br>
	 */
	public int requestAppointInfoBatchAdd(List<MyAppointInfoNew> listMyAppointRes ) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}
			
			// The whole list is passed as one body object in a single batch request.
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
			}
		};

		// 2.执行HttpCommand
		return mRPCClient.runPost(CommonAPI.API_APPOINT_BATCH_ADD, null,listMyAppointRes, 
				BaseRes.class, l);
	}
	
	/**
	 * <br>
	 * 功能简述: 批量复制预约<br>
	 */
	public int requestAppointInfoBatchCopy(AppointTarget appointTarget) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}
			
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
			}
		};

		// 2.执行HttpCommand
		return mRPCClient.runPost(CommonAPI.API_APPOINT_BATCH_COPY, null,appointTarget, 
				BaseRes.class, l);
	}
	
	
	/**
	 * <br>
	 * 功能简述: 预约每天复制<br>
	 */
	public int requestAppointInfoDayCopy(AppointTarget appointTarget) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}

			// Uses the same AppointTarget body as the batch copy but goes to the day-copy
			// endpoint.
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
			}
		};

		// 2.执行HttpCommand
		return mRPCClient.runPost(CommonAPI.API_APPOINT_DAY_COPY, null,appointTarget, 
				BaseRes.class, l);
	}
	
	/**
	 * <br>
	 * 功能简述: 修改预约接口<br>
	 */
	public int requestAppointInfoUpdate(AppointInfo appointInfo) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}
			
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
			}
		};

		// 2.执行HttpCommand 
		return mRPCClient.runPost(CommonAPI.API_APPOINT_UPDATE, null,appointInfo, 
				new TypeToken<ListRes<RehabItemInfo>>() {}.getType(), l);
	}
	
	/**
	 * <br>
	 * 功能简述:取消预约接口<br>
	 */
	public int requestAppointInfoCancel(AppointInfo appointInfo) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}
			
			// Cancel sends the full AppointInfo as the body, not only an id.
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
			}
		};

		// 2.执行HttpCommand 
		return mRPCClient.runPost(CommonAPI.API_APPOINT_CANCEL, null,appointInfo, 
				BaseRes.class, l);
	}
	
	/**
	 * <br>
	 * 功能简述: 获取预约占用状态接口<br>
	 */
	public int requestOccupancyInfoShow(String doctorId) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
				// The result is stored only on result 0 with a non-null response.
				if (result == 0) {
					ListRes<OccupancyInfo> noRes = (ListRes<OccupancyInfo>) data;
					if(noRes!=null){
						mOccupancyInfoList=noRes.getList();
					}
					
				}
			}
			
		};
		
		
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("doctorId", doctorId);
		
		return 	mRPCClient.runGet(CommonAPI.API_OCCUPANCY_DOCTOR_NEAREST_SHOW, params, 
				new TypeToken<ListRes<OccupancyInfo>>() {}.getType(), l, null);
	}
	
	/**
	 * <br>
	 * 功能简述: 获取用户在某天的预约<br>
	 */
	public int requestUserAppointInfoShow(String doctorId,String day){
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
				if (result == 0) {
					ListRes<AppointInfo> msgRes=(ListRes<AppointInfo>) data;
					if(msgRes!=null){
						mMyBookingList=msgRes.getList();
					}
				}
				
			}
			
		};
		
		
		Map<String,Object> params=new HashMap<String,Object>();
		// Both doctorId and day are put without an emptiness check, unlike the hospital variant
		// below, which skips empty values.
		params.put("doctorId", doctorId);
		params.put("day", day);
		
		return 	mRPCClient.runGet(CommonAPI.API_APPOINT_USER_DAY_SHOW, params,
				new TypeToken<ListRes<AppointInfo>>(){}.getType(), l, null);
		
	}
	
	/**
	 * <br>
	 * 功能简述: 查看用户具体预约<br>
	 */
	public int requestUserAppointInfoDetail(String appointId){
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
				// The detail response is parsed as InfoRes<AppointInfo>, but no field of this
				// manager is updated from it.
				if (result == 0) {
					InfoRes<AppointInfo> infoRes=(InfoRes<AppointInfo>) data;
					if(infoRes!=null){
					}
				}
				
			}
			
		};
		
		
		Map<String,Object> params=new HashMap<String,Object>();
		// The appointment is looked up only by appointId.
		params.put("appointId", appointId);
		
		return 	mRPCClient.runGet(CommonAPI.API_APPOINT_DETAIL_GET, params,
				new TypeToken<InfoRes<AppointInfo>>(){}.getType(), l, null);
		
	}

	/**
	 * <br>
	 * 功能简述: 获取院区某天的预约<br>
	 */
	public int requestHospitalUserAppointInfoDayShow(String hospitalId,String day) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
				if (result == 0) {
					ListRes<MyAppointInfoNew> msgRes=(ListRes<MyAppointInfoNew>) data;
					if(msgRes!=null){
						mHospitalUserBookingList=msgRes.getList();
					}
					
				}
			}
			
		};
		
		// Keys are added only for non-empty values, so an empty argument leaves its key out of the
		// query instead of sending an empty string.
		Map<String,Object> params = new HashMap<String,Object>();
		if(!TextUtils.isEmpty(hospitalId)){
		// The hospital id is sent under the key doctorId.
		params.put("doctorId", hospitalId);
		}
		if(!TextUtils.isEmpty(day)){
		params.put("day", day);
		}
		
		return 	mRPCClient.runGet(CommonAPI.API_APPOINT_HOSPITAL_USER_DAY_SHOW, params,
				new TypeToken<ListRes<MyAppointInfoNew>>(){}.getType(), l, null);
	}
	
	/**
	 * <br>
	 * 功能简述: 用户历史预约列表，startIndex为空时重新加载，否则追加<br>
	 */
	public int requestBookingHistoryUserShow(String startIndex){
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle bundle) {
				if (result == 0) {
					ListRes<SchedulePlan> msgRes=(ListRes<SchedulePlan>) data;
					if(msgRes!=null){
						List<SchedulePlan> list = msgRes.getList();
						// An empty startIndex means a first page, so the cached list is replaced
						// outright, even with a null list when the response carries none.
						if(TextUtils.isEmpty(startIndex)) {
							mMyHistoryBookingList = list;
						} else {
							// For a later page with no cached list yet, the page list is adopted
							// directly instead of being appended to null.
							if(list != null && mMyHistoryBookingList == null) {
								mMyHistoryBookingList = list;
							} else if(list != null) {
								// Appends to the list object from an earlier response; for
								// example, a first call with startIndex empty caches 20 items and
								// a call with startIndex "20" then brings the same list to 40.
								mMyHistoryBookingList.addAll(list);
							}
						}
					}
				}
				// This runs on every response, outside the result check, so the bundle carries a
				// count of 20 on failure as well as success.
				bundle.putInt("count", 20);
			}
			
		};
		
		
		Map<String,Object> params=new HashMap<String,Object>();
		// Without startIndex the query has no paging key at all.
		if(!TextUtils.isEmpty(startIndex)){
		params.put("startIndex", startIndex);
		}
		
		return 	mRPCClient.runGet(CommonAPI.API_SCHEDULE_PLAN_HISTORY_SHOW, params,
				new TypeToken<ListRes<SchedulePlan>>(){}.getType(), l, null);
		
	}
	
	/**
	 * <br>
	 * 功能简述: 用户未来预约列表，userId为null时使用当前登录用户<br>
	 */
	public int requestAppointInfoFutureUserShow(String startIndex , String userId){
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle bundle) {
				if (result == 0) {
					ListRes<AppointInfo> msgRes=(ListRes<AppointInfo>) data;
					if(msgRes!=null){
						List<AppointInfo> list = msgRes.getList();
						// Same replace-or-append rule as the history list: empty startIndex
						// replaces, anything else appends.
						if(TextUtils.isEmpty(startIndex)) {
							mMyFutureBookingList = list;
						} else {
							if(list != null && mMyFutureBookingList == null) {
								mMyFutureBookingList = list;
							} else if(list != null) {
								mMyFutureBookingList.addAll(list);
							}
						}
					}
				}
				// Runs on every response, like the history callback, whatever the result.
				bundle.putInt("count", 20);
			}
			
		};
		
		
		Map<String,Object> params=new HashMap<String,Object>();
		if(!TextUtils.isEmpty(startIndex)){
			params.put("startIndex", startIndex);
		}
		// Only null triggers the fallback to the logged-in user; an empty string is kept, then
		// fails the emptiness check below, so no userId is sent.
		if(userId == null) {
			// If no user info is configured, userId stays null and the request goes out without a
			// userId key.
			UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
			if(userInfo != null) {
				userId = userInfo.getUserId();
			}
		}
		if(!TextUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}
		
		
		return 	mRPCClient.runGet(CommonAPI.API_APPOINT_USER_FUTURE_SHOW, params,
				new TypeToken<ListRes<AppointInfo>>(){}.getType(), l, null);
		
	}
	
	/**
	 * <br>
	 * 功能简述: 获取用户最近的预约<br>
	 */
	public int requestBookingUserNearestShow(String userId){
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
				// On result 0, the nearest-booking list is replaced with the response list.
				if (result == 0) {
					ListRes<MyAppointInfoNew> msgRes=(ListRes<MyAppointInfoNew>) data;
					if(msgRes!=null){
					mMyNearestBookingList=msgRes.getList();
					}
				}
				
			}
			
		};
		
		
		Map<String,Object> params=new HashMap<String,Object>();
		// An empty userId leaves the key out, so the query then has no parameters.
		if(!TextUtils.isEmpty(userId)){
		params.put("userId", userId);
		}
		
		return 	mRPCClient.runGet(CommonAPI.API_APPOINT_USER_NEAREST_SHOW, params,
				new TypeToken<ListRes<MyAppointInfoNew>>(){}.getType(), l, null);
		
	}
	
	/**
	 * <br>
	 * 功能简述: 获取康复分类<br>
	 */
	public int requestRehabCategoryShow(String doctorId) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
				// Categories are cached only when result is 0 and the response is non-null.
				if (result == 0) {
					ListRes<RehabCategory> msgRes=(ListRes<RehabCategory>)data;
					if(msgRes!=null){
						mCategoryInfoList=msgRes.getList();
					}
					
				}
			}
			
		};
		
		Map<String,Object> params = new HashMap<String,Object>();
		// Without a doctorId the category query is sent with no parameters.
		if(!TextUtils.isEmpty(doctorId)){
		params.put("doctorId", doctorId);
		}
		
		return 	mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_CATEGORY_SHOW, params,
				new TypeToken<ListRes<RehabCategory>>(){}.getType(), l, null);
	}
	
	
	/**
	 * <br>
	 * 功能简述: 获取分类下的康复项目<br>
	 */
	public int requestRehabSubItemShow(String categoryId,String regimenId,String doctorId) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
				// Each successful call replaces the item list with the items of the requested
				// category.
				if (result == 0) {
					ListRes<RehabItemInfo> msgRes=(ListRes<RehabItemInfo>)data;
					if(msgRes!=null){
						mRehabItemInfoList=msgRes.getList();
					}
				}
			}
			
		};
		
		Map<String,Object> params = new HashMap<String,Object>();
		// All three keys are put unconditionally, so null arguments are passed into the map as
		// they are.
		params.put("categoryId", categoryId);
		params.put("regimenId", regimenId);
		params.put("doctorId", doctorId);
		
		return 	mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_SHOW, params,
				new TypeToken<ListRes<RehabItemInfo>>(){}.getType(), l, null);
	}
	
	/**
	 * <br>
	 * 功能简述: 获取用户在某天的预约<br>
	 */
	public int requestBookingUserDayShow(String doctorId,String day){
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			public void onResponse(int id, int result, Object data) {
			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
				// On result 0 the cached list is replaced and its contents are logged at debug
				// level under the tag AppointMgr.
				if (result == 0) {
					ListRes<MyAppointInfoNew> msgRes=(ListRes<MyAppointInfoNew>) data;
					if(msgRes!=null){
						mMyUserBookingList=msgRes.getList();
						Log.d("AppointMgr","mMyUserBookingList:" + mMyUserBookingList);
					}
				}
				
			}
			
		};
		
		Map<String,Object> params = new HashMap<String,Object>();
		// doctorId and day are both put unchecked, as in requestUserAppointInfoShow, but the reply
		// is parsed into MyAppointInfoNew items.
		params.put("doctorId", doctorId);
		params.put("day", day);
		
		return 	mRPCClient.runGet(CommonAPI.API_BOOKING_USER_DAY_SHOW, params,
				new TypeToken<ListRes<MyAppointInfoNew>>(){}.getType(), l, null);
		
	}
	
	/**
	 * <br>
	 * 功能简述: 预约补救处理<br>
	 */
	public int requestBookingServiceRemedy(TaskInfo taskInfo){
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			public void onResponse(int id, int result, Object data) {
			}

			// Empty: the outcome of the remedy call is not kept here.
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
			}
			
		};
		
		// The TaskInfo is posted as the body, and the reply is parsed as a plain BaseRes.
		return 	mRPCClient.runPost(CommonAPI.API_TASK_REMEDY, null,taskInfo, 
				BaseRes.class, l);
		
	}

	/**
	 * <br>
	 * 功能简述: 康复项目搜索<br>
	 */
	public int requestRehabItemByName(String rehabItemName,String doctorId) {
		// 1.构建HttpCommand.OnResponseListener接口变量
		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			public void onResponse(int id, int result, Object data) {

			}

			@SuppressWarnings("unchecked")
			public void afterResponse(int id, int result, Object data, Bundle arg3) {
				// Search results go to mSearchRehabList, so mRehabItemInfoList keeps the last
				// category listing.
				if (result == 0) {
					ListRes<RehabItemInfo> msgRes=(ListRes<RehabItemInfo>)data;
					if(msgRes!=null){
						mSearchRehabList=msgRes.getList();
					}
				}
			}
			
		};
		
		Map<String,Object> params = new HashMap<String,Object>();
		// The search name is put even when empty, while doctorId is added only when non-empty.
		params.put("rehabItemName", rehabItemName);
		if(!TextUtils.isEmpty(doctorId)){
			params.put("doctorId", doctorId);
			}
		
		// The int from runGet is returned unchanged, as in every request method here.
		return 	mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_SHOW_BY_NAME, params,
				new TypeToken<ListRes<RehabItemInfo>>(){}.getType(), l, null);
	}

	

}
