/*
 * Keeps the app's session, account and device settings in an Android SharedPreferences store. Many
 * values are also mirrored in memory fields. Setters update the field, then write the key through
 * an Editor and commit(), which is synchronous. Getters for token, host, user id, doctor id and
 * the IM values read the field first and go to the store only when the field is empty. Profile
 * objects are saved as JSON built by GsonUtil and parsed lazily on first read. Every method that
 * touches the store dereferences mPreferences, so it must be assigned before any of them runs.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

public class BaseConfig {
    public static int APP_CLIENT_TYPE;

    private static final String KEY_DOCTOR_INFO = "doctor_info";

    private static final String KEY_MY_USER_INFO = "my_user_info";
    private static final String KEY_MY_BIND_USER_INFO = "my_bind_user_info";
    private static final String KEY_USER_INFO = "user_info";

    private static final String KEY_IM_USER_INFO = "im_user_info";
    private static final String KEY_IM_DOCTOR_INFO = "im_doctor_info";

    private static final String KEY_FILECACHESIZE = "fileCacheSize";

    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_IS_ACTIVE = "is_active";

    private static final String KEY_APP_LAUNCH_TIME = "app_launch_time";

    private static final String KEY_CHECK_UPDATE_TIME = "check_update_time";

    // 客户端设备识别码
    private static final String KEY_DEVICE_UUID = "device_uuid";

    protected static final String KEY_HOST = "host";

    // 服务器端识别码
    protected static final String KEY_TOKEN = "token";

    protected static final String KEY_IS_LOGOUT = "is_logout";

    protected static final String KEY_IMAGE_DATA = "image_data";

    private static final String KEY_PUSH_CLIENT_ID = "push_client_id";

    private static final String KEY_HIDE_PARAMS = "hide_params";

    private static final String KEY_IM_TOKEN = "im_token";

    private static final String KEY_IM_USER_ID = "im_user_id";

    private static final String KEY_PUSH_PLATFORM = "push_platform";

    protected String HOST_NAME = "";

    public static final String OSS_BUCKETNAME = "rainbow-health";
    public static String OSS_ENDPOINT = "https://oss-cn-beijing.aliyuncs.com";


    /**
     * The directory paths start empty, and their static getters return them unchanged, so callers
     * see "" until something assigns them.
     */
    public static String CACHE_DIR = "";

    public static String CAPTURE_TEMP_DIR = "";

    public static String UPDATE_DIR = "";

    public static String FILES_CACHE_DIR = "";

    /**
     * This is evaluated once, when the class loads, from the external storage root.
     */
    public static String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    protected static String PREFERENCE_FILE = "";

    /**
     * This caches KEY_TOKEN in memory; null or empty means the value has not been loaded yet, and
     * getToken then reads the store.
     */
    protected String mToken = null;

    protected String mHost = null;

    private String deviceUuid = "";

    private String mUid = "";

    protected boolean mIsLogout = false;

    protected Context mContext;

    protected SharedPreferences mPreferences;

    /**
     * mCauseGcTime lives only in memory, is never persisted, and starts at 0 for each instance.
     */
    private long mCauseGcTime = 0;

    private String mIMToken = "";
    private String mIMUserId = "";

    private String mDoctorId;

    /**
     * pushType and pushJumpFlag are memory-only, so a new instance starts with 0 and false.
     */
    private short pushType = 0;

    private boolean pushJumpFlag = false;

    public static String getCaptureTempPath() {
        return CAPTURE_TEMP_DIR;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * The value is persisted here, but getDeviceUuid returns only the field and never reads
     * KEY_DEVICE_UUID back from the store.
     */
    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;

        Editor editor = mPreferences.edit();
        editor.putString(KEY_DEVICE_UUID, this.deviceUuid);
        // commit() writes synchronously, so the value is stored before this method returns; the
        // same holds for every setter below.
        editor.commit();
    }

    public String getVersionName() {
        return Utils.getVersion(mContext);
    }

    public long getFileCacheSize() {
        // Returns 0 when no size has been stored yet.
        return mPreferences.getLong(KEY_FILECACHESIZE, 0);
    }

    public void setFileCacheSize(long size) {
        Editor editor = mPreferences.edit();
        editor.putLong(KEY_FILECACHESIZE, size);
        editor.commit();
    }

    public static String getUpdateDir() {
        return UPDATE_DIR;
    }

    public long getCauseGcTime() {
        return mCauseGcTime;
    }

    public void setCauseGcTime(long mCauseGcTime) {
        this.mCauseGcTime = mCauseGcTime;
    }

    public void setImagedata(String img) {
        Editor editor = mPreferences.edit();
        editor.putString(KEY_IMAGE_DATA, img);
        editor.commit();
    }

    public String getImageData() {
        return mPreferences.getString(KEY_IMAGE_DATA, "");
    }

    public String getToken() {
        // TextUtils.isEmpty treats null and "" alike, so an empty cached token makes every call
        // re-read the store, whose default is null.
        if (TextUtils.isEmpty(mToken)) {
            mToken = mPreferences.getString(KEY_TOKEN, null);
        }
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
        Editor editor = mPreferences.edit();
        // A null or empty token removes the key rather than storing "". For example, setToken("")
        // leaves the field as "" and deletes the key, so the next getToken reads the default and
        // returns null.
        if (!TextUtils.isEmpty(this.mToken)) {
            editor.putString(KEY_TOKEN, this.mToken);
        } else {
            editor.remove(KEY_TOKEN);
        }
        editor.commit();
    }

    /**
     * Follows the same rule as setToken: an empty host removes KEY_HOST, so getHost then returns
     * null.
     */
    public void setHost(String host) {
        this.mHost = host;
        Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(this.mHost)) {
            editor.putString(KEY_HOST, this.mHost);
        } else {
            editor.remove(KEY_HOST);
        }
        editor.commit();
    }

    public String getHost() {
        if (TextUtils.isEmpty(mHost)) {
            mHost = mPreferences.getString(KEY_HOST, null);
        }
        return mHost;
    }

    public String getUID() {
        if (TextUtils.isEmpty(mUid)) {
            // The default here is "", so getUID returns "" rather than null when no id was ever
            // stored.
            mUid = mPreferences.getString(KEY_USER_ID, "");
        }
        return mUid;
    }


    public void setUID(String uid) {
        this.mUid = uid;

        Editor editor = mPreferences.edit();
        editor.putString(KEY_USER_ID, this.mUid);
        editor.commit();
    }

    public void setIsActive(boolean a) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_IS_ACTIVE, a);
        editor.commit();
    }

    public boolean isActive() {
        return mPreferences.getBoolean(KEY_IS_ACTIVE, false);
    }

    public void setDoctorID(String doctorId) {
        this.mDoctorId = doctorId;

        Editor editor = mPreferences.edit();
        // The literal key "key_doctor_id" is used instead of a constant, so getDoctorID must spell
        // it exactly the same way.
        editor.putString("key_doctor_id", this.mDoctorId);
        editor.commit();
    }

    public String getDoctorID() {
        if (TextUtils.isEmpty(mDoctorId)) {
            mDoctorId = mPreferences.getString("key_doctor_id", "");
        }
        return mDoctorId;
    }

    public boolean isLogout() {
        // Returns only the in-memory flag and never reads KEY_IS_LOGOUT, so a fresh instance
        // reports false until setLogout is called.
        return mIsLogout;
    }

    public void setLogout(boolean isLogout) {
        this.mIsLogout = isLogout;

        Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_IS_LOGOUT, this.mIsLogout);
        editor.commit();
    }

    public static String getFilesCachePath() {
        return FILES_CACHE_DIR;
    }

    public String getPushClientId() {
        // This is read straight from the store on each call; no field caches it.
        return mPreferences.getString(KEY_PUSH_CLIENT_ID, "");
    }

    public void setPushClientId(String clientId) {
        Editor editor = mPreferences.edit();
        editor.putString(KEY_PUSH_CLIENT_ID, clientId);
        editor.commit();
    }

    /**
     * Stores the concatenated device string built by BaseEngine's setHideParams.
     */
    public void setHideParams(String params) {
        Editor editor = mPreferences.edit();
        editor.putString(KEY_HIDE_PARAMS, params);
        editor.commit();
    }

    public String getHideParams() {
        return mPreferences.getString(KEY_HIDE_PARAMS, "");
    }

    /**
     * mUserInfo is the cache shared by the user accessors and the contact accessors; the other two
     * fields back their own keys.
     */
    private UserInfo mUserInfo;

    private UserInfo mMyUserInfo;

    private UserInfo mMyBindUserInfo;

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        String strJson = "";
        // A null profile leaves strJson empty, which removes KEY_USER_INFO below, so passing null
        // clears both the cache and the store.
        if (mUserInfo != null) {
            Gson json = GsonUtil.createGson();
            strJson = json.toJson(mUserInfo);
        }

        Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(strJson)) {
            editor.putString(KEY_USER_INFO, strJson);
        } else {
            editor.remove(KEY_USER_INFO);
        }
        editor.commit();
    }

    public UserInfo getUserInfo() {
        // After one successful read or set, the cached object is returned without touching the
        // store again.
        if (mUserInfo != null) {
            return mUserInfo;
        }
        String strJson = mPreferences.getString(KEY_USER_INFO, "");
        // An absent key yields the "" default, which returns null before Gson is called.
        if (strJson.length() <= 0) {
            return null;
        }
        Gson json = GsonUtil.createGson();
        try {
            mUserInfo = json.fromJson(strJson, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserInfo;
    }

    /**
     * Works like setUserInfo but on KEY_MY_USER_INFO and its own cache field.
     */
    public void setMyUserInfo(UserInfo userInfo) {
        mMyUserInfo = userInfo;
        String strJson = "";
        if (mMyUserInfo != null) {
            Gson json = GsonUtil.createGson();
            strJson = json.toJson(mMyUserInfo);
        }

        Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(strJson)) {
            editor.putString(KEY_MY_USER_INFO, strJson);
        } else {
            editor.remove(KEY_MY_USER_INFO);
        }
        editor.commit();
    }

    public UserInfo getMyUserInfo() {
        if (mMyUserInfo != null) {
            return mMyUserInfo;
        }
        String strJson = mPreferences.getString(KEY_MY_USER_INFO, "");
        if (strJson.length() <= 0) {
            return null;
        }
        Gson json = GsonUtil.createGson();
        try {
            mMyUserInfo = json.fromJson(strJson, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMyUserInfo;
    }

    /**
     * Works like setUserInfo but on KEY_MY_BIND_USER_INFO and its own cache field.
     */
    public void setMyBindUserInfo(UserInfo userInfo) {
        mMyBindUserInfo = userInfo;
        String strJson = "";
        if (mMyBindUserInfo != null) {
            Gson json = GsonUtil.createGson();
            strJson = json.toJson(mMyBindUserInfo);
        }

        Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(strJson)) {
            editor.putString(KEY_MY_BIND_USER_INFO, strJson);
        } else {
            editor.remove(KEY_MY_BIND_USER_INFO);
        }
        editor.commit();
    }

    public UserInfo getMyBindUserInfo() {
        if (mMyBindUserInfo != null) {
            return mMyBindUserInfo;
        }
        String strJson = mPreferences.getString(KEY_MY_BIND_USER_INFO, "");
        if (strJson.length() <= 0) {
            return null;
        }
        Gson json = GsonUtil.createGson();
        try {
            mMyBindUserInfo = json.fromJson(strJson, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMyBindUserInfo;
    }

    /**
     * This writes the same field and key as setUserInfo, so setting a contact replaces the stored
     * user info, and the reverse is also true.
     */
    public void setContactUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        String strJson = "";
        if (mUserInfo != null) {
            Gson json = GsonUtil.createGson();
            strJson = json.toJson(mUserInfo);
        }

        Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(strJson)) {
            editor.putString(KEY_USER_INFO, strJson);
        } else {
            editor.remove(KEY_USER_INFO);
        }
        editor.commit();
    }

    /**
     * Identical to getUserInfo: it returns whatever was last set through either setter.
     */
    public UserInfo getContactUserInfo() {
        if (mUserInfo != null) {
            return mUserInfo;
        }
        String strJson = mPreferences.getString(KEY_USER_INFO, "");
        if (strJson.length() <= 0) {
            return null;
        }
        Gson json = GsonUtil.createGson();
        try {
            mUserInfo = json.fromJson(strJson, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserInfo;
    }

    /**
     * 设置版本检测的时间
     */
    public void setCheckUpdateTime(String checkUpdateTime) {
        // The string is stored as given, with no format check.
        Editor editor = mPreferences.edit();
        editor.putString(KEY_CHECK_UPDATE_TIME, checkUpdateTime);
        editor.commit();
    }

    /**
     * 得到版本检测的时间
     */
    public String getCheckUpdateTime() {
        // When nothing has been stored, a fixed default timestamp string is returned, so callers
        // never get null or "".
        return mPreferences.getString(KEY_CHECK_UPDATE_TIME, "2016-01-01 01:00:00");
    }

    public void setAppLaunchTime(String appLaunchTime) {
        Editor editor = mPreferences.edit();
        editor.putString(KEY_APP_LAUNCH_TIME, appLaunchTime);
        editor.commit();
    }

    public String getAppLaunchTime() {
        // Shares the same fixed default as getCheckUpdateTime.
        return mPreferences.getString(KEY_APP_LAUNCH_TIME, "2016-01-01 01:00:00");
    }

    public short getPushType() {
        return pushType;
    }

    public void setPushType(short pushType) {
        this.pushType = pushType;
    }

    public boolean isPushJumpFlag() {
        return pushJumpFlag;
    }

    public void setPushJumpFlag(boolean pushJumpFlag) {
        this.pushJumpFlag = pushJumpFlag;
    }

    public int getPushPlatform() {
        // Returns 0 when no platform has been stored.
        return mPreferences.getInt(KEY_PUSH_PLATFORM, 0);
    }

    public void setPushPlatform(int platform) {
        Editor editor = mPreferences.edit();
        editor.putInt(KEY_PUSH_PLATFORM, platform);
        editor.commit();
    }

    public String getIMToken() {
        // The cache is reloaded whenever it is null or "", using the default "".
        if (TextUtils.isEmpty(mIMToken)) {
            mIMToken = mPreferences.getString(KEY_IM_TOKEN, "");
        }
        return mIMToken;
    }

    public void setIMToken(String imToken) {
        this.mIMToken = imToken;

        Editor editor = mPreferences.edit();
        editor.putString(KEY_IM_TOKEN, this.mIMToken);
        editor.commit();
    }

    public String getIMUserId() {
        // Only "" triggers a reload. After setIMUserId(null) the field is null, "".equals(null) is
        // false, and null is returned without reading the store.
        if ("".equals(mIMUserId)) {
            mIMUserId = mPreferences.getString(KEY_IM_USER_ID, "");
        }
        return mIMUserId;
    }

    public void setIMUserId(String imId) {
        this.mIMUserId = imId;

        Editor editor = mPreferences.edit();
        editor.putString(KEY_IM_USER_ID, this.mIMUserId);
        editor.commit();
    }

    /**
     * Uses the JSON store-or-remove pattern of setUserInfo, on KEY_DOCTOR_INFO.
     */
    public void setDoctorInfo(DoctorInfo doctorInfo) {
        mDoctorInfo = doctorInfo;
        String strJson = "";
        if (mDoctorInfo != null) {
            Gson json = GsonUtil.createGson();
            strJson = json.toJson(mDoctorInfo);
        }

        Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(strJson)) {
            editor.putString(KEY_DOCTOR_INFO, strJson);
        } else {
            editor.remove(KEY_DOCTOR_INFO);
        }
        editor.commit();
    }

    /**
     * Lazily parses KEY_DOCTOR_INFO into a DoctorInfo. A parse error leaves the cache null and
     * returns null.
     */
    public DoctorInfo getDoctorInfo() {
        if (mDoctorInfo != null) {
            return mDoctorInfo;
        }
        String strJson = mPreferences.getString(KEY_DOCTOR_INFO, "");
        if (strJson.length() <= 0) {
            return null;
        }
        Gson json = GsonUtil.createGson();
        try {
            mDoctorInfo = json.fromJson(strJson, DoctorInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDoctorInfo;
    }

    /**
     * These caches are declared after the methods that use them; Java allows this, and each starts
     * as null.
     */
    private DoctorInfo mDoctorInfo;
    private IMUserInfo mIMDoctorInfo;
    private IMUserInfo mIMUserInfo;

    /**
     * Follows the JSON pattern on KEY_IM_DOCTOR_INFO, parsed back as IMUserInfo by
     * getIMDoctorInfo.
     */
    public void setIMDoctorInfo(IMUserInfo doctorInfo) {
        mIMDoctorInfo = doctorInfo;
        String strJson = "";
        if (mIMDoctorInfo != null) {
            Gson json = GsonUtil.createGson();
            strJson = json.toJson(mIMDoctorInfo);
        }

        Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(strJson)) {
            editor.putString(KEY_IM_DOCTOR_INFO, strJson);
        } else {
            editor.remove(KEY_IM_DOCTOR_INFO);
        }
        editor.commit();
    }

    public IMUserInfo getIMDoctorInfo() {
        if (mIMDoctorInfo != null) {
            return mIMDoctorInfo;
        }
        String strJson = mPreferences.getString(KEY_IM_DOCTOR_INFO, "");
        if (strJson.length() <= 0) {
            return null;
        }
        Gson json = GsonUtil.createGson();
        try {
            mIMDoctorInfo = json.fromJson(strJson, IMUserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIMDoctorInfo;
    }

    /**
     * Stores the given object under KEY_IM_USER_INFO, whatever the parameter is called.
     */
    public void setIMUserInfo(IMUserInfo doctorInfo) {
        mIMUserInfo = doctorInfo;
        String strJson = "";
        if (mIMUserInfo != null) {
            Gson json = GsonUtil.createGson();
            strJson = json.toJson(mIMUserInfo);
        }

        Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(strJson)) {
            editor.putString(KEY_IM_USER_INFO, strJson);
        } else {
            editor.remove(KEY_IM_USER_INFO);
        }
        editor.commit();
    }

    public IMUserInfo getIMUserInfo() {
        if (mIMUserInfo != null) {
            return mIMUserInfo;
        }
        String strJson = mPreferences.getString(KEY_IM_USER_INFO, "");
        if (strJson.length() <= 0) {
            return null;
        }
        Gson json = GsonUtil.createGson();
        try {
            mIMUserInfo = json.fromJson(strJson, IMUserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIMUserInfo;
    }

    /**
     *  屏幕高度
    */
    private int mScreenHeight;

    /**
     * The screen, navigation bar and status bar heights are memory-only; each reads 0 until its
     * setter is called.
     */
    public int getScreenHeight() {
        return mScreenHeight;
    }

    public void setScreenHeight(int mScreenHeight) {
        this.mScreenHeight = mScreenHeight;
    }

    private int mNavigationBarHeight;

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public void setNavigationBarHeight(int mNavigationBarHeight) {
        this.mNavigationBarHeight = mNavigationBarHeight;
    }

    private int statusBarHeight;

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }
}
