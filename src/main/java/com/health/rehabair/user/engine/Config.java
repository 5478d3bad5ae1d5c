/*
 * Builds this app's configuration on top of BaseConfig: fixed constants, storage folders, screen
 * sizes, the server host and the table of API paths that shared client code reads. The constructor
 * runs in a fixed order. It sets the context first, since setConstant measures the screen with it.
 * Next come the constants and host name, then the saved token and logout flag from private shared
 * preferences, then setHost, and last the API paths. The CommonAPI and Constant values are static
 * fields, so constructing a Config changes what the whole process sees.
 */
package com.health.rehabair.user.engine;

import android.content.Context;

import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.user.utils.Constant;
import com.health.rehabair.user.utils.ScreenUtils;

import java.io.File;

public class Config extends BaseConfig {

    public Config(Context context) {
        mContext = context;

        // Must run before setHost below, because setConstant is what assigns HOST_NAME.
        setConstant();

        PREFERENCE_FILE = "jalvofen_user";

        mPreferences = mContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);

        // A missing token stays null, and a stored one has surrounding whitespace trimmed.
        mToken = mPreferences.getString("token", null);
        if (mToken != null) mToken = mToken.trim();

        setHost(HOST_NAME);

        // Defaults to true, so with no saved flag the app starts as logged out.
        mIsLogout = mPreferences.getBoolean("is_logout", true);

        setCommonAPI();
    }

    private void setCommonAPI() {
        // Each entry is a relative path stored in a static CommonAPI field. Editing one here
        // changes that endpoint for every caller in the process.
        CommonAPI.API_DAILY_BILL_PAGE_QUERY = "/daily/bill/page/query";
        CommonAPI.API_OAUTH_TOKEN_GET = "/oauth/token/get";
        CommonAPI.API_SYSTEM_APP_VERSION_NEWEST_GET = "/system/app/version/newest/get";
        CommonAPI.API_SYSTEM_APP_LAUNCH_ADD = "/system/app/launch/add";
        CommonAPI.API_BOOKING_DOCTOR_NEAREST_SHOW = "/booking/doctor/nearest/show";
        CommonAPI.API_OCCUPANCY_DOCTOR_NEAREST_SHOW = "/occupancy/doctor/nearest/show";
        CommonAPI.API_BOOKING_ADD = "/booking/add";
        CommonAPI.API_BOOKING_UPDATE = "/booking/update";
        CommonAPI.API_BOOKING_CANCEL = "/booking/cancel";
        CommonAPI.API_BOOKING_REMIND_USER_SHOW = "/booking/remind/user/show";
        CommonAPI.API_BOOKING_USER_NEAREST_SHOW = "/booking/user/nearest/show";
        CommonAPI.API_BOOKING_USER_FUTURE_SHOW = "/booking/user/future/show";
        CommonAPI.API_OSS_TOKEN_GET = "/oss/token/get";
        CommonAPI.API_USER_WORKSPACE_SHOW = "/user/workspace/show";
        CommonAPI.API_DIARY_ADD = "/diary/add";
        CommonAPI.API_DIARY_UPDATE = "/diary/update";
        CommonAPI.API_DIARY_DELETE = "/diary/delete";
        CommonAPI.API_PRAISE_ADD = "/praise/add";
        CommonAPI.API_PRAISE_DELETE = "/praise/delete";
        CommonAPI.API_COMMENT_ADD = "/comment/add";
        CommonAPI.API_COMMENT_DELETE = "/comment/delete";
        CommonAPI.API_COMMENT_UNREAD_COUNT_GET = "/comment/unread/count/get";
        CommonAPI.API_COMMENT_UNREAD_SHOW = "/comment/unread/show";
        CommonAPI.API_COMMENT_HISTORY_SHOW = "/comment/history/show";
        CommonAPI.API_DIARY_INFO_GET = "/diary/info/get";
        CommonAPI.API_REHAB_SUMMARY_HISTORY_SHOW = "/rehab/summary/history/show";
        CommonAPI.API_RISK_USER_SHOW = "/risk/user/show";
        CommonAPI.API_BOOKING_DETAIL_GET = "/booking/detail/get";
        CommonAPI.API_REHAB_PACKAGE_SHOW = "/rehab/package/show";
        CommonAPI.API_APPOINT_ADD = "/appoint/add";
        CommonAPI.API_APPOINT_UPDATE = "/appoint/update";
        CommonAPI.API_APPOINT_CANCEL = "/appoint/cancel";
        CommonAPI.API_APPOINT_DOCTOR_NEAREST_SHOW = "/appoint/doctor/nearest/show";
        CommonAPI.API_APPOINT_USER_DAY_SHOW = "/appoint/user/nearest/show";
        CommonAPI.API_APPOINT_USER_NEAREST_SHOW = "/appoint/user/nearest/show";
        CommonAPI.API_APPOINT_DETAIL_GET = "/appoint/detail/get";
        CommonAPI.API_APPOINT_USER_FUTURE_SHOW = "/appoint/user/future/show";
    }

    private void setConstant(){
        APP_CLIENT_TYPE = BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER;

        Constant.SAVE_PATH = "/sdcard/jalvofen/";
        Constant.SAVE_NAME = "jalvofen_user.apk";
        Constant.APPID_WECHAT = "WECHAT_APP_ID_PLACEHOLDER";
        Constant.APPKEY_MTA = "MTA_APP_KEY_PLACEHOLDER";

        // All cache folders nest under one hidden folder in SDCARD_DIR, with files, update and
        // capture as children of CACHE_DIR.
        CACHE_DIR = new File(SDCARD_DIR, ".jalvofen_user").getPath();
        FILES_CACHE_DIR = new File(CACHE_DIR, "files").getPath();
        UPDATE_DIR = new File(CACHE_DIR, "update").getPath();
        CAPTURE_TEMP_DIR = new File(CACHE_DIR, "capture").getPath();

        // Relies on mContext, which the constructor assigns before calling this method.
        setStatusBarHeight(ScreenUtils.getStatusHeight(mContext));
        setScreenHeight(ScreenUtils.getScreenHeight(mContext));
        setNavigationBarHeight(ScreenUtils.getNavigationBarHeight(mContext));


        // One setting points the app at another server, such as the stand-in on this machine: the
        // system property rehabair.server (like http://127.0.0.1:8080) replaces the host, the
        // object store endpoint and the media URL heads. Without it the given hosts stay.
        String server = System.getProperty("rehabair.server");
        if (server != null) {
            OSS_ENDPOINT = server;
            // Both object-store URL heads are set to the same value: the server with a trailing
            // slash.
            BaseConstant.OSS_URL_HEAD = BaseConstant.OSS_URL_HEAD_HTTPS = server + "/";
        }
        Constant.HOST_IP = server != null ? server : "https://user.clinic-app.example";
        // HOST_NAME is derived after HOST_IP, so it always follows the chosen server with a fixed
        // path under it.
        HOST_NAME = Constant.HOST_IP + "/health-user/app";
    }
}
