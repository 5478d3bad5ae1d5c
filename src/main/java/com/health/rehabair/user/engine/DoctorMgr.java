/*
 * Fetches doctor, department and schedule data from the server and keeps the latest results for
 * screens to read. Each request method builds a response listener, sends a GET through mRPCClient
 * and returns runGet's result right away. The listener later stores the parsed body in a field,
 * but only when the result code is 0 and the body is non-null. Getters just return those fields,
 * so they give null until the matching request succeeds, and a failed request leaves the earlier
 * value in place. The info behind getMyDoctorInfo and setMyDoctorInfo is kept in the engine's
 * Config instead of a field, so it is shared through MyEngine.
 */
package com.health.rehabair.user.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DeptInfo;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;
import com.jalvofen.health.core.domain.schedule.SchedulesInfo;
import com.jalvofen.health.core.domain.schedule.SchedulesRes;
import com.jalvofen.health.core.domain.schedule.WorkRestInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class DoctorMgr extends BaseMgr {

    /**
     * These caches are filled by the response listeners below, and each is replaced as a whole on
     * success.
     */
    private List<DeptInfo> mDeptInfoList;
    private List<SchedulesInfo> mSchedulesInfoList;
    private WorkRestInfo mWorkRestInfo;
    private WorkRestInfo mMyWorkRestInfo;

    private DoctorInfo mDoctorInfo;
    private List<DoctorInfo> mContactList;

    /**
     * Protected, so only subclasses and same-package code can create it. The name is handed to
     * BaseMgr.
     */
    protected DoctorMgr() {
        super("DoctorMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public List<DeptInfo> getDeptInfoList() {
        return mDeptInfoList;
    }

    public List<SchedulesInfo> getSchedulesInfoList() {
        return mSchedulesInfoList;
    }

    public WorkRestInfo getWorkRestInfo(){
        return mWorkRestInfo;
    }
    public WorkRestInfo getMyWorkRestInfo(){
        return mMyWorkRestInfo;
    }

    public DoctorInfo getMyDoctorInfo() {
       return MyEngine.singleton().getConfig().getDoctorInfo();
    }

    public List<DoctorInfo> getContactList() {
        return mContactList;
    }

    public DoctorInfo getDoctorInfo() {
        return mDoctorInfo;
    }

    public void setMyDoctorInfo(DoctorInfo doctorInfo) {
        MyEngine.singleton().getConfig().setDoctorInfo(doctorInfo);
    }

    public IMUserInfo getImDoctorInfo() {
        return MyEngine.singleton().getConfig().getIMDoctorInfo();
    }

    /**
     * Does a linear search of the contact list by IM user id. It returns null when the list is
     * absent or nothing matches, and the first match when ids repeat.
     */
    public DoctorInfo getIMUserInfo(String imUserId) {
        if(mContactList != null){
            for(DoctorInfo doctorInfo : mContactList){
                if(doctorInfo.getImUserId().equals(imUserId))
                    return doctorInfo;
            }
        }

        return null;
    }

    // GET /doctor/dept/group/show
    public int requestDoctorDeptGroupShow() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void afterResponse(int what, int result, Object object, Bundle params) {
                // On a nonzero result nothing is stored, so getDeptInfoList keeps its earlier
                // value.
                if (result == 0) {
                    ListRes infoRes = (ListRes) object;
                    if (infoRes != null) {
                        mDeptInfoList = infoRes.getList();
                    }
                }
            }

            @Override
            public void onResponse(int what, int status, Object object) {

            }

        };

        HashMap<String, Object> map = null;

        // The anonymous TypeToken subclass keeps the generic type ListRes<DeptInfo>, which a plain
        // class literal would lose to erasure. This lets the body be parsed into DeptInfo
        // elements.
        Type listType = new TypeToken<ListRes<DeptInfo>>() {
        }.getType();

        return mRPCClient.runGet("/doctor/dept/group/show", map, listType, listener, null);
    }
    
    // GET /doctor/info/get
    public int requestDoctorById(String doctorId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void afterResponse(int what, int result, Object object, Bundle params) {
                if (result == 0) {
                    InfoRes infoRes = (InfoRes) object;
                    if (infoRes != null) {
                        mDoctorInfo =  (DoctorInfo)infoRes.getInfo();
                    }
                }
            }

            @Override
            public void onResponse(int what, int status, Object object) {

            }

        };


        HashMap<String,Object> map = new HashMap<String, Object>();
        // An empty or null doctorId sends the request with no doctorId parameter at all.
        if(!TextUtils.isEmpty(doctorId)){
            map.put("doctorId",doctorId);
        }

        Type listType = new TypeToken<InfoRes<DoctorInfo>>() {
        }.getType();

        return mRPCClient.runGet("/doctor/info/get", map, listType, listener, null);
    }

    // GET /schedule/doctor/show
    public int requestDoctorSchedulesShow(String doctorId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void afterResponse(int what, int result, Object object, Bundle params) {
                if (result == 0) {
                    SchedulesRes infoRes = (SchedulesRes) object;
                    if (infoRes != null) {
                        // Both values come from the same response, so the work-rest info and the
                        // schedule list are always replaced together.
                        mWorkRestInfo = infoRes.getWorkRestInfo();
                        mSchedulesInfoList = infoRes.getScheduleList();
                    }
                }
            }

            @Override
            public void onResponse(int what, int status, Object object) {

            }

        };

        HashMap<String,Object> map = new HashMap<String, Object>();
        // Unlike requestDoctorById, doctorId is added here even when it is null or empty.
        map.put("doctorId",doctorId);

        // SchedulesRes is not generic, so its class literal is enough to describe the body.
        return mRPCClient.runGet("/schedule/doctor/show", map, SchedulesRes.class, listener, null);
    }

    // GET /schedule/work/rest/show
    public int requestMyDoctorSchedulesShow() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void afterResponse(int what, int result, Object object, Bundle params) {
                if (result == 0) {
                    InfoRes infoRes = (InfoRes) object;
                    if (infoRes != null) {
                        mMyWorkRestInfo = (WorkRestInfo)infoRes.getInfo();
                    }
                }
            }

            @Override
            public void onResponse(int what, int status, Object object) {

            }

        };


        Type listType = new TypeToken<InfoRes<WorkRestInfo>>() {
        }.getType();

        // This endpoint is called with no query parameters.
        return mRPCClient.runGet("/schedule/work/rest/show", null, listType, listener, null);
    }

    // GET /doctor/info/get
    public int requestMyDoctorInfo() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void afterResponse(int what, int result, Object object, Bundle params) {
                if (result == 0) {
                    InfoRes infoRes = (InfoRes) object;
                    if (infoRes != null) {
                        // The result is written through setMyDoctorInfo into Config rather than
                        // into mDoctorInfo. That way getDoctorInfo and getMyDoctorInfo hold
                        // separate results from the same endpoint.
                        setMyDoctorInfo((DoctorInfo)infoRes.getInfo());
                    }
                }
            }

            @Override
            public void onResponse(int what, int status, Object object) {

            }

        };


        Type listType = new TypeToken<InfoRes<DoctorInfo>>() {
        }.getType();

        // Uses the same path as requestDoctorById but sends no doctorId, and the result goes to
        // Config instead.
        return mRPCClient.runGet("/doctor/info/get", null, listType, listener, null);
    }
}
