/*
 * Loads pages of daily bills for the user held in the engine config and keeps them in one list.
 * requestDailyBillList starts a GET. Its listener replaces the list for a first page and appends
 * to it for a later one. getDailyBillList returns the list as it stands, so it is only filled
 * after a successful response.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.daily.DailyBill;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.HashMap;
import java.util.List;

public class DayBillMgr extends BaseMgr {
	
	public static final int MAX_REQUEST_COUNT = 20;
	
	private List<DailyBill> dailyBillList;

	public DayBillMgr() {
		super("DayBillMgr");
	}

	@Override
	public void init(final Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	public List<DailyBill> getDailyBillList() {
		return this.dailyBillList;
	}

	/**
	 * An empty startIndex asks for the first page and is left out of the query. The returned id
	 * comes from runGet and can be passed to cancelRequest.
	 */
	public int requestDailyBillList(final String startIndex) {
		HttpCommand.OnResponseListener receiver = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestId, int statusCode, Object data) {

			}

			@Override
			public void afterResponse(int requestId, int statusCode, Object data, Bundle result) {
				if (statusCode == 0) {
					ListRes<DailyBill> dailyBillListRes = (ListRes<DailyBill>) data;
					if (dailyBillListRes != null) {
						if (TextUtils.isEmpty(startIndex)) {
							dailyBillList = dailyBillListRes.getList();
						} else {
							// A later page is dropped when no first page is held yet or when the
							// page carries no list.
							if (dailyBillList != null && dailyBillListRes.getList() != null) {
								dailyBillList.addAll(dailyBillListRes.getList());
							}
						}
					}
				}
				// Set for every status, success or not, and always equal to MAX_REQUEST_COUNT.
				result.putInt("count", MAX_REQUEST_COUNT);
			}
		};
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(startIndex)) {
			params.put("startIndex", startIndex);
		}

		String userId = null;
		UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
		if (userInfo != null) {
			userId = userInfo.getUserId();
		}

		if (!TextUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}

		return mRPCClient.runGet(CommonAPI.API_DAILY_BILL_PAGE_QUERY, params, new TypeToken<ListRes<DailyBill>>() {
		}.getType(), receiver, null);
	}

}
