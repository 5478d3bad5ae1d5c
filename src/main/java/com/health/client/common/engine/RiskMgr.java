/*
 * Fetches risk categories, the risks of one category and a user's risks, caching each list in its
 * own field for the getters, and posts risk updates. Each listener writes its field only on
 * resultCode 0 with a non-null ListRes. So getters return null until the matching request
 * succeeds, and they keep the last good list after a failure. requestRiskListUpdate has a listener
 * that does nothing, so mRiskList shows an update only after requestRiskList runs again.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.CategoryInfo;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.risk.RiskInfo;
import com.jalvofen.health.core.domain.risk.UserRisk;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 风险管理
 */
public class RiskMgr extends BaseMgr {

    /**
     * Risk categories from requestRiskCategoryList.
     */
    private List<CategoryInfo> mCategoryInfoList;

    /**
     * Risks of the category last requested through requestRiskSubList, replaced on each success
     * regardless of which categoryId was asked for.
     */
    private List<RiskInfo> mRiskInfoList;

    /**
     * A user's risks from requestRiskList, kept apart from mRiskInfoList although both hold
     * RiskInfo.
     */
    private List<RiskInfo> mRiskList;

    /**
     * The string is the tag handed to BaseMgr.
     */
    protected RiskMgr() {
        super("RiskMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public List<RiskInfo> getRiskList(){
        return mRiskList;
    }

    public List<RiskInfo> getRiskInfoList() {
        return mRiskInfoList;
    }

    public List<CategoryInfo> getRiskCategoryInfoList() {
        return mCategoryInfoList;
    }

    /***
     * 获取风险分类
     */
    public int requestRiskCategoryList() {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if (resultCode == 0) {
                    ListRes<CategoryInfo> listRes = (ListRes<CategoryInfo>) obj;
                    if (listRes != null) {
                        mCategoryInfoList = listRes.getList();
                    }
                }
            }
        };

        Type t = new TypeToken<ListRes<CategoryInfo>>() {
        }.getType();
        // null is passed instead of a query map, since the category list takes no filter.
        return mRPCClient.runGet(CommonAPI.API_RISK_CATEGORY_SHOW, null, t, l, null);
    }

    public int requestRiskSubList(String categoryId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if (resultCode == 0) {
                    ListRes<RiskInfo> listRes = (ListRes<RiskInfo>) obj;
                    if (listRes != null) {
                        mRiskInfoList = listRes.getList();
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<String, Object>();
        // Without a categoryId the request is still sent, with no category key, after an error is
        // logged.
        if (!TextUtils.isEmpty(categoryId)) {
            queryParams.put("categoryId", categoryId);
        } else {
            Log.e("RiskMgr", "获取分类的风险列表 categoryId==null ");
        }

        Type t = new TypeToken<ListRes<RiskInfo>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_RISK_SHOW, queryParams, t, l, null);
    }

    /***
     * 获取风险列表
     */
    public int requestRiskList(String userId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if (resultCode == 0) {
                    ListRes<RiskInfo> listRes = (ListRes<RiskInfo>) obj;
                    if (listRes != null) {
                        mRiskList = listRes.getList();
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<String, Object>();
        BaseEngine.singleton().getConfig().getUserInfo();
        // The argument takes priority, and the stored user's id is used only when the argument is
        // empty, the reverse of PrescriptionMgr.requestPrescriptionInfoList. Called with "" and a
        // stored user "7", the query is userId=7. With no stored user, no userId is sent and
        // nothing is logged.
        if (!TextUtils.isEmpty(userId)) {
            queryParams.put("userId", userId);
        } else {
            UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
            if (userInfo != null) {
                userId = userInfo.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    queryParams.put("userId", userId);
                } else {
                    Log.e("RiskMgr", "获取风险列表 userId==null ");
                }
            }
        }



        // The same ListRes<RiskInfo> type as requestRiskSubList, but the result lands in
        // mRiskList.
        Type t = new TypeToken<ListRes<RiskInfo>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_RISK_USER_SHOW, queryParams, t, l, null);
    }

    /***
     * 更新风险列表
     */
    public int requestRiskListUpdate(UserRisk userRisk) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
            }
        };


        // userRisk is the body and the reply is parsed only as BaseRes.
        return mRPCClient.runPost(
                CommonAPI.API_RISK_USER_UPDATE,
                null,
                userRisk,
                BaseRes.class,
                l);

    }
}
