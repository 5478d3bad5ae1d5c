/*
 * Issues add, update, delete and list requests for rehab packages through mRPCClient and caches
 * the list result. The three write calls post the RehabPackage as the body with a null query map
 * and a listener that does nothing, so they change no field here. mRehabPackageInfoList changes
 * only when requestRehabPackageList gets resultCode 0 with a non-null response. Each method
 * returns the int from runPost or runGet.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabPackage;
import com.jalvofen.health.core.domain.risk.RiskInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RehabPackageMgr extends BaseMgr {

    private List<RiskInfo> mRiskInfoList;

    private List<RehabPackage> mRehabPackageInfoList;

    private List<RiskInfo> mRiskList;

    /**
     * The string is the tag handed to BaseMgr.
     */
    protected RehabPackageMgr() {
        super("RehabPackageMgr");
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

    /**
     * Returns the cached reference itself; null until requestRehabPackageList first succeeds.
     */
    public List<RehabPackage> getRehabPackageInfoList() {
        return mRehabPackageInfoList;
    }

    public int requestRehabPackageAdd(RehabPackage rehabPackage) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
            }
        };

        // A null query map is passed here, whereas the list request builds a HashMap; the body is
        // rehabPackage and the reply is parsed as BaseRes.
        return mRPCClient.runPost(
                CommonAPI.API_REHAB_PACKAGE_ADD,
                null,
                rehabPackage,
                BaseRes.class,
                l);
    }

    public int requestRehabPackageUpdate(RehabPackage rehabPackage) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
            }
        };

        return mRPCClient.runPost(
                CommonAPI.API_REHAB_PACKAGE_UPDATE,
                null,
                rehabPackage,
                BaseRes.class,
                l);
    }

    public int requestRehabPackageDelete(RehabPackage rehabPackage) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
            }
        };

        return mRPCClient.runPost(
                CommonAPI.API_REHAB_PACKAGE_DELETE,
                null,
                rehabPackage,
                BaseRes.class,
                l);
    }

    /***
     * 获取康复套餐列表
     */
    public int requestRehabPackageList() {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                // Other result codes keep the previous package list.
                if (resultCode == 0) {
                    ListRes<RehabPackage> listRes = (ListRes<RehabPackage>) obj;
                    if (listRes != null) {
                        mRehabPackageInfoList = listRes.getList();
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<>();
        // The user id always comes from stored user info, never from an argument. With no stored
        // user the request goes out with an empty query map and nothing is logged. A stored user
        // with an empty id is logged and also sent without userId.
        UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        if (userInfo != null) {
            String userId = userInfo.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                queryParams.put("userId", userId);
            } else {
                Log.e("RehabPackageMgr", "获取康复套餐列表 userId==null ");
            }
        }
        // The TypeToken subclass preserves ListRes<RehabPackage> so the reply can be parsed into
        // the generic type the listener casts to.
        Type t = new TypeToken<ListRes<RehabPackage>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_PACKAGE_SHOW, queryParams, t, l, null);
    }
}
