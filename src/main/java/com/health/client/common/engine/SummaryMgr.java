/*
 * Posts rehab summaries and task notes, and fetches a user's summary history and task history
 * through mRPCClient. The write methods post their object as the body with a null query map and a
 * listener that does nothing, so none of them changes the cached lists. mRehabSummaryList and
 * mRehabPlanList are replaced only when their list request gets resultCode 0 with a non-null
 * response, and stay null until then. Every method returns the int from runPost or runGet.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummaryMgr extends BaseMgr {

    /**
     * Last summary history received by requestRehabSummaryList.
     */
    private List<RehabSummary> mRehabSummaryList;
    /**
     * Holds the TaskInfo entries from requestTaskHistoryShowList, exposed through
     * getRehabPlanList.
     */
    private List<TaskInfo> mRehabPlanList;

    /**
     * Unlike the other managers in this package, the constructor is public, so code outside the
     * package can create an instance; the string is the BaseMgr tag.
     */
    public SummaryMgr() {
        super("SummaryMgr");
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
     * Returns the cached reference directly, so a caller that changes the list changes the cache.
     */
    public List<RehabSummary>   getRehabSummaryList(){
        return mRehabSummaryList;
    }

    public List<TaskInfo> getRehabPlanList(){
        return mRehabPlanList;
    }

    public int requestRehabSummary(RehabSummary rs) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
            }
        };


        // The add, delete and update calls differ only in the endpoint constant; each sends rs
        // whole and reads a BaseRes.
        return mRPCClient.runPost(
                CommonAPI.API_REHAB_SUMMARY_ADD,
                null,
                rs,
                BaseRes.class,
                l);
    }

    public int requestRehabSummaryDelete(RehabSummary rs) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
            }
        };


        return mRPCClient.runPost(
                CommonAPI.API_REHAB_SUMMARY_DELETE,
                null,
                rs,
                BaseRes.class,
                l);
    }

    public int requestRehabSummaryUpdate(RehabSummary rs) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
            }
        };


        return mRPCClient.runPost(
                CommonAPI.API_REHAB_SUMMARY_UPDATE,
                null,
                rs,
                BaseRes.class,
                l);
    }

    /**
     * 获取康复总结列表
     *
     * @param userId
     * @return
     */
    public int requestRehabSummaryList(String userId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                // Any non-zero code leaves the earlier summary history in place.
                if(resultCode == 0){
                    ListRes<RehabSummary> listRes = (ListRes<RehabSummary>) obj;
                    if(listRes != null){
                       mRehabSummaryList = listRes.getList();
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<>();
        // userId is put with no empty check, so a null argument becomes a null value, which
        // HashMap accepts.
        queryParams.put("userId",userId);
        // The TypeToken keeps ListRes<RehabSummary> intact for parsing, matching the cast in
        // afterResponse.
        Type t = new TypeToken<ListRes<RehabSummary>>(){}.getType();
        return mRPCClient.runGet(CommonAPI.API_REHAB_SUMMARY_HISTORY_SHOW,queryParams,t,l,null);
    }

    /**
     * 康复计划列表
     *
     * @param userId
     * @return
     */
    public int requestTaskHistoryShowList(String userId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if(resultCode == 0){
                    ListRes<TaskInfo> listRes = (ListRes<TaskInfo>) obj;
                    if(listRes != null){
                       // A successful reply replaces the whole task list for whichever userId was
                       // last requested.
                       mRehabPlanList = listRes.getList();
                    }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<>();
        // Handles userId the same unchecked way as requestRehabSummaryList.
        queryParams.put("userId",userId);
        Type t = new TypeToken<ListRes<TaskInfo>>(){}.getType();
        return mRPCClient.runGet(CommonAPI.API_TASK_HISTORY_SHOW,queryParams,t,l,null);
    }

    /**
     * 更新康复笔记
     *
     * @param taskInfo
     * @return
     */
    public int requestTaskNotes(TaskInfo taskInfo) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
            }
        };

        // taskInfo is sent whole as the body and the reply is read only as BaseRes, so this call
        // does not refresh mRehabPlanList.
        return mRPCClient.runPost(
                CommonAPI.API_TASK_NOTES_UPDATE,
                null,
                taskInfo,
                BaseRes.class,
                l);
    }

    /**
     * 获取预约详情
     * @param bookingId
     * @return
     */
    public int requestBookingDetail(String bookingId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int resultCode, Object obj) {
            }

            @Override
            public void afterResponse(int what, int resultCode, Object obj, Bundle bundle) {
                if(resultCode == 0){
                    InfoRes<RehabPlan> caseInfoInfoRes = (InfoRes<RehabPlan>) obj;
                     if(caseInfoInfoRes != null){
                     }
                }
            }
        };

        Map<String, Object> queryParams = new HashMap<>();
        // bookingId is sent as given, and the reply is parsed as InfoRes<RehabPlan>.
        queryParams.put("bookingId",bookingId);
        Type t = new TypeToken<InfoRes<RehabPlan>>(){}.getType();
        return mRPCClient.runGet(CommonAPI.API_BOOKING_DETAIL_GET,queryParams,t,l,null);
    }

}
