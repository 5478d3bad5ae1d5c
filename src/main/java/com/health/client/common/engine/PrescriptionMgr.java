/*
 * Sends prescription and rehab-item requests through the inherited mRPCClient and caches each
 * successful reply in a field that a matching getter returns. Every request method builds an
 * anonymous HttpCommand.OnResponseListener, a query map and, for GETs, a Gson TypeToken type, then
 * returns the int that runGet or runPost gives back unchanged. A cached field changes only when
 * afterResponse sees resultCode 0 and a non-null response. So each getter returns null until its
 * request first succeeds, and it keeps the last good value after a later failure. The two range
 * requests also write their lists to local DAOs from onResponse.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.RehabItemDosageRangeDao;
import com.health.client.common.engine.dao.RehabItemParamRangeDao;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;
import com.jalvofen.health.core.domain.rehab.RehabItemInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParamRange;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionMgr extends BaseMgr {

    /**
     * 处方列表
     */
    private List<PrescriptionInfo> prescriptionInfoList;

    /**
     * Items of one prescription, replaced on each successful requestPrescriptionServiceShowList
     * and read through getPrescriptionInfoServiceList.
     */
    private List<PrescriptionItemInfo> prescriptionItemInfoList;

    /**
     * Detail of a single prescription item, taken from the InfoRes payload of
     * requestPrescriptionInfoDetail.
     */
    private PrescriptionItemInfo prescriptionItemInfo;

    /**
     * Items from the appointment query in requestPrescriptionItemListByAppoint, kept apart from
     * prescriptionItemInfoList although both hold PrescriptionItemInfo.
     */
    private List<PrescriptionItemInfo> prescriptionItemInfos;

    /**
     * Last parameter ranges received; onResponse also writes the ranges from the same response to
     * RehabItemParamRangeDao.
     */
    private List<RehabItemParamRange> paramRangeList;

    /**
     * Last dosage ranges received; onResponse also writes the ranges from the same response to
     * RehabItemDosageRangeDao.
     */
    private List<RehabItemDosageRange> dosageRangeList;


    /**
     * The string is the tag handed to BaseMgr; a protected constructor limits creation to this
     * package and subclasses.
     */
    protected PrescriptionMgr() {
        super("PrescriptionMgr");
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
     * Returns the cached reference itself, so callers see null until requestPrescriptionInfoList
     * has succeeded once.
     */
    public List<PrescriptionInfo> getPrescriptionInfoList() {
        return prescriptionInfoList;
    }

    /**
     * 获取处方对应的项目列表
     * @return
     */
    public List<PrescriptionItemInfo> getPrescriptionInfoServiceList(){
        return prescriptionItemInfoList;
    }

    /**
     * 通过预约获取处方列表
     * @return
     */
    public List<PrescriptionItemInfo> getPrescriptionItemListByAppoint(){
        return prescriptionItemInfos;
    }

    public List<RehabItemParamRange> getRehabItemParamRangeList(){
        return paramRangeList;
    }

    public List<RehabItemDosageRange> getRehabItemDosageRangeList() {
        return dosageRangeList;
    }

    /**
     * 获取处方对应项目的具体信息
     * @return
     */
    public PrescriptionItemInfo getPrescriptionItemInfo() {
        return prescriptionItemInfo;
    }

    /**
     * 添加处方
     * @param pp
     * @return
     */
    public int requestAddPrescriptionInfo(PrescriptionInfo pp){
        // The listener does nothing, so adding a prescription leaves every cached field as it was;
        // prescriptionInfoList is refreshed only by a later requestPrescriptionInfoList.
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {

            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {

            }
        };
        Map<String, Object> queryParams = new HashMap<>();

        // pp goes as the request body with an empty query map, and the reply is parsed as a plain
        // BaseRes.
        return mRPCClient.runPost(CommonAPI.API_PRESCRIPTION_ADD, queryParams, pp, BaseRes.class, l);
    }

    /**
     * 获取处方列表
     *
     * @param userId
     * @return
     */
    public int requestPrescriptionInfoList(String userId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                // Only resultCode 0 touches the cache; any other code leaves the previous
                // prescriptionInfoList in place.
                if (resultCode == 0) {
                    // The unchecked cast holds because runGet is given the
                    // ListRes<PrescriptionInfo> type built below.
                    ListRes<PrescriptionInfo> listRes = (ListRes<PrescriptionInfo>) obj;
                    if (listRes != null) {
                        prescriptionInfoList = listRes.getList();
                    }
                }
            }
        };

        // The stored user's id replaces the argument whenever user info exists, even if that id is
        // empty. Called with "42" while the stored user is "7", the query carries userId=7; with
        // no stored user, "42" is sent.
        UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
		if (userInfo != null) {
			userId = userInfo.getUserId();
		}
        Map<String, Object> queryParams = new HashMap<>();

        // An empty id still goes out as userId="" and is logged, rather than the key being
        // dropped.
        if (!TextUtils.isEmpty(userId)) {
            queryParams.put("userId", userId);
        } else {
            queryParams.put("userId", "");
            Log.e("PrescriptionMgr", "获取处方列表时 userId 为空");
        }

        // The anonymous TypeToken subclass keeps the generic argument, so Gson can build
        // ListRes<PrescriptionInfo> rather than an erased ListRes.
        Type t = new TypeToken<ListRes<PrescriptionInfo>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_PRESCRIPTION_SHOW, queryParams, t, l, null);
    }

    /**
     * 获取处方对应项目的列表
     *
     * @param prescriptionId
     * @return
     */
    public int requestPrescriptionServiceShowList(String prescriptionId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {

            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if (resultCode == 0) {
                    ListRes<PrescriptionItemInfo> listRes = (ListRes<PrescriptionItemInfo>) obj;
                    if (listRes != null) {
                        prescriptionItemInfoList = listRes.getList();
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<>();
        // prescriptionId is put exactly as given, with no empty check, unlike the user-based
        // queries.
        queryParams.put("prescriptionId", prescriptionId);
        Type t = new TypeToken<ListRes<PrescriptionItemInfo>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_PRESCRIPTION_ITEM_SHOW, queryParams, t, l, null);
    }

    /**
     * 获取处方对应项目的详情
     * @param prescriptionItemId
     * @return
     */
    public int requestPrescriptionInfoDetail(String prescriptionItemId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int what, int resultCode, Object obj) {

            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if (resultCode == 0) {
                    InfoRes<PrescriptionItemInfo> infoInfoRes = (InfoRes<PrescriptionItemInfo>) obj;
                    if (infoInfoRes != null) {
                        // Replaces the single cached item. After a failed lookup the field still
                        // holds the previous detail, which may belong to a different
                        // prescriptionItemId.
                        prescriptionItemInfo = infoInfoRes.getInfo();
                    }
                }
            }
        };
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("prescriptionItemId", prescriptionItemId);
        Type t = new TypeToken<InfoRes<PrescriptionItemInfo>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_PRESCRIPTION_ITEM_PARAM_SHOW, queryParams, t, l, null);
    }

    /**
     * 获取康复项目详情
     *
     * @param rehabItemId
     * @return
     */
    public int requestRehabItemInfoDetail(String rehabItemId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if (resultCode == 0) {
                    InfoRes<RehabItemInfo> infoRes = (InfoRes<RehabItemInfo>) obj;
                    if (infoRes != null) {
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<>();
        // rehabItemId is sent as given under its own key, with no empty check.
        queryParams.put("rehabItemId", rehabItemId);
        Type t = new TypeToken<InfoRes<RehabItemInfo>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_INFO_GET, queryParams, t, l, null);
    }

    /**
     * time is passed through unparsed as the startTime query value.
     */
    public int requestRehabItemParamRangeShow(final String time){
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int what, int resultCode, Object obj) {
                // On resultCode 0 with a non-null ListRes, onResponse persists the ranges with
                // insertOrUpdateList. The afterResponse below separately keeps them in memory in
                // paramRangeList.
                if (resultCode == 0) {
                    ListRes<RehabItemParamRange> listRes = (ListRes<RehabItemParamRange>) obj;
                    if (listRes != null) {
                        List<RehabItemParamRange> rehabItemParamRanges = listRes.getList();
                        RehabItemParamRangeDao.getInstance().insertOrUpdateList(rehabItemParamRanges);
                    }
                    String timeLine = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
                }
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if (resultCode == 0) {
                    ListRes<RehabItemParamRange> listRes = (ListRes<RehabItemParamRange>) obj;
                    if (listRes != null) {
                        // The in-memory copy follows the same success and non-null test as the DAO
                        // write above.
                        paramRangeList = listRes.getList();
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("startTime", time);
        Type t = new TypeToken<ListRes<RehabItemParamRange>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_PARAM_RANGE_SHOW, queryParams, t, l, null);
    }

    /**
     * 获取剂量范围
     * @param time
     * @return
     */
    public int requestRehabItemDosageRangeShow(final String time){
        // This mirrors the parameter-range request. onResponse writes to RehabItemDosageRangeDao,
        // and afterResponse caches dosageRangeList; both act only on resultCode 0 with a non-null
        // response.
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int what, int resultCode, Object obj) {
                if (resultCode == 0) {
                    ListRes<RehabItemDosageRange> listRes = (ListRes<RehabItemDosageRange>) obj;
                    if (listRes != null) {
                        List<RehabItemDosageRange> rehabItemDosageRanges = listRes.getList();
                        RehabItemDosageRangeDao.getInstance().insertOrUpdateList(rehabItemDosageRanges);
                    }
                    String timeLine = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
                }
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if (resultCode == 0) {
                    ListRes<RehabItemDosageRange> listRes = (ListRes<RehabItemDosageRange>) obj;
                    if (listRes != null) {
                        dosageRangeList = listRes.getList();
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<>();
        // The same startTime key is used as in the parameter-range query, with time again passed
        // through unparsed.
        queryParams.put("startTime", time);
        Type t = new TypeToken<ListRes<RehabItemDosageRange>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_ITEM_DOSAGE_RANGE_SHOW, queryParams, t, l, null);
    }


    /**
     * 通过预约获取处方列表
     * @param doctorId
     * @param userId
     * @return
     */
    public int requestPrescriptionItemListByAppoint(String doctorId,
                                                    String userId){
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {

            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if (resultCode == 0) {
                    ListRes<PrescriptionItemInfo> listRes = (ListRes<PrescriptionItemInfo>) obj;
                    if (listRes != null) {
                        // A successful reply overwrites the appointment list whatever filters
                        // produced it.
                        prescriptionItemInfos = listRes.getList();
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<>();
        // Each id is added only when non-empty, so null or "" for both sends the query with no
        // filters. Neither id is filled in from the stored user, unlike
        // requestPrescriptionInfoList.
        if(!TextUtils.isEmpty(userId)){
            queryParams.put("userId", userId);
        }
        if(!TextUtils.isEmpty(doctorId)){
            queryParams.put("doctorId", doctorId);
        }
        Type t = new TypeToken<ListRes<PrescriptionItemInfo>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT, queryParams, t, l, null);
    }
}
