/*
 * Caches friend, user and doctor data that the server returns, and offers lookups over it by IM
 * user id. Each request method sends a GET or POST through the inherited RPC client. Where a
 * result is kept, its listener stores it in one of the fields below, but only when the status is 0
 * and the response object is non-null. The getters and IM lookups read those fields, so they
 * return null until the matching request has succeeded. requestFriendBind keeps nothing here.
 */
package com.health.rehabair.user.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.user.api.IFriend;

import java.util.HashMap;
import java.util.List;

public class FriendMgr extends BaseMgr {

    /**
     * Set only by requestUserInfoById. A failed request leaves the previous value in place, so
     * this can still hold the last friend that was fetched.
     */
    private UserInfo mFriendUserInfo;
    /**
     * Filled by requestFriendUser when it gets a non-empty friend id. mUserInfoList is filled by
     * the same call when the id is empty or null. mDoctorInfoList is filled by
     * requestFriendDoctor.
     */
    private List<UserInfo> mFriendUserInfoList;
    private List<UserInfo> mUserInfoList;
    private List<DoctorInfo> mDoctorInfoList;

    public UserInfo getFriendUserInfo() {
        return mFriendUserInfo;
    }

    public List<UserInfo> getFriendUserInfoList() {
        return mFriendUserInfoList;
    }

    /**
     * Scans mUserInfoList and returns the first entry whose IM id equals imUserId. Null entries
     * and entries with an empty IM id are skipped. A null imUserId never matches, because
     * equals(null) is false. Returns null before the list is loaded and after deleteUserInfoList.
     */
    public UserInfo getIMUserInfo(String imUserId) {

        if (mUserInfoList != null) {

            for (UserInfo info : mUserInfoList) {
                if (info != null && !TextUtils.isEmpty(info.getImUserId()) && info.getImUserId().equals(imUserId)) return info;
            }

        }
        return null;
    }

    /**
     * Works the same way as getIMUserInfo, but over mDoctorInfoList, which requestFriendDoctor
     * fills.
     */
    public DoctorInfo getIMDoctorInfo(String imUserId) {

        if (mDoctorInfoList != null) {

            for (DoctorInfo info : mDoctorInfoList) {
                if (info != null && !TextUtils.isEmpty(info.getImUserId()) && info.getImUserId().equals(imUserId)) return info;
            }

        }
        return null;
    }


    /**
     * Protected, so instances come from this package; MyEngine builds one and calls init.
     */
    protected FriendMgr() {
        super("FriendMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public List<UserInfo> getUserInfoList() {
        return mUserInfoList;
    }

    /**
     * After this call, getIMUserInfo returns null until requestFriendUser runs again with an empty
     * id.
     */
    public void deleteUserInfoList() {
        mUserInfoList = null;
    }

    public List<DoctorInfo> getDoctorInfoList() {
        return mDoctorInfoList;
    }

    /**
     * Returns the value of runGet. Whether the response lands in the friend list or the user list
     * depends only on whether friendId is empty, so one call never fills both lists.
     */
    public int requestFriendUser(final String friendId) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {
                if (status == 0) {

                    ListRes res = (ListRes) ret;
                    if (res != null) {
                        // a given friend id fills the friend list, otherwise the user list is refreshed
                        if (!TextUtils.isEmpty(friendId)) {

                            // The list from the response replaces the old one, even when that list
                            // is null.
                            mFriendUserInfoList = res.getList();
                        } else {
                            mUserInfoList = res.getList();
                        }
                    }
                }
            }
        };

        HashMap<String, Object> map = new HashMap<>();
        // Must use the same emptiness test as the listener, so that a call with no id is stored as
        // the full user list.
        if (!TextUtils.isEmpty(friendId)) {
            map.put("friendId", friendId);
        }
        return mRPCClient.runGet("/friend/user/show", map, new TypeToken<ListRes<UserInfo>>(){}.getType(), listener, null);
    }

    public int requestFriendDoctor() {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {
                if (status == 0) {

                    ListRes res = (ListRes) ret;
                    if (res != null) {
                        mDoctorInfoList = res.getList();
                    }
                }
            }
        };

        // Takes no parameters. A successful reply replaces mDoctorInfoList, and the IM doctor
        // lookups then read it.
        return mRPCClient.runGet("/friend/doctor/show", null, new TypeToken<ListRes<DoctorInfo>>(){}.getType(), listener, null);
    }

    public int requestUserInfoById(final String friendId) {


        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {
                if (status == 0) {

                    InfoRes<UserInfo> res = (InfoRes<UserInfo>) ret;
                    if (res != null) {
                        mFriendUserInfo = res.getInfo();

                    }
                }
            }
        };

        HashMap<String, Object> map = new HashMap<>();
        // The id is put into the map even when it is null or empty; unlike requestFriendUser,
        // there is no emptiness check.
        map.put("friendId", friendId);
        return mRPCClient.runGet("/friend/user/info/get", map, new TypeToken<InfoRes<UserInfo>>(){}.getType(), listener, null);
    }

    /**
     * Binds the user with the given phone number as a friend; the reply reaches screens under
     * IFriend.API_FRIEND_BIND.
     */
    public int requestFriendBind(String phone) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int status, Object ret) {

            }

            @Override
            public void afterResponse(int requestCode, int status, Object ret, Bundle param) {

            }
        };

        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        // Sends the phone number in the POST body and expects a BaseRes reply. Both callbacks are
        // empty, so no local state changes.
        return mRPCClient.runPost(IFriend.API_FRIEND_BIND, null, map, BaseRes.class, listener);
    }
}
