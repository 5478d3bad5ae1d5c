/*
 * Wraps the user's account, profile, IM token and push registration requests as asynchronous HTTP
 * calls through the inherited mRPCClient, and keeps the shared BaseConfig from MyEngine in step
 * with each reply. Each request method builds a parameter object and attaches a listener whose
 * afterResponse writes results into that config (UID, logout flag, profile, IM token and info,
 * push client id). It then returns whatever runPost or runGet returns. isLogin, getUid and
 * getIMUserInfo read the same config, so they reflect only replies already handled. init must run
 * before a logout reply arrives, because that reply uses the stored context to cancel alarms.
 */
package com.health.rehabair.user.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.rehabair.user.utils.AlarmUtil;
import com.igexin.sdk.PushManager;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.constant.SysConsts;
import com.jalvofen.health.core.domain.im.IMUserInfo;
import com.jalvofen.health.core.domain.login.LoginParam;
import com.jalvofen.health.core.domain.push.PushClient;
import com.jalvofen.health.core.domain.system.HeadPortraitParam;
import com.jalvofen.health.core.domain.system.PhoneParam;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class UserMgr extends BaseMgr {

    private final static String TAG = MyEngine.class.getSimpleName();
    /**
     * Set by init and read only by the logout listener, to cancel booking alarms.
     */
    private Context mContext;
    private boolean isFirstConnect = true;

    protected UserMgr() {
        super("UserMgr");
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    @Override
    public void init(Context context) {
        mContext = context;
        super.init(context);
    }

    /**
     * @return 是否已登录
     */
    public boolean isLogin() {
        // Both halves are needed: logout sets the UID to "" and the flag to true, while a login
        // reply clears the flag. A stale UID alone therefore does not count as logged in.
        return !"".equals(MyEngine.singleton().getConfig().getUID()) && !MyEngine.singleton().getConfig().isLogout();
    }

    /**
     * @return uid
     */
    public String getUid() {
        return MyEngine.singleton().getConfig().getUID();
    }

    /**
     * @return IMUserInfo
     */
    public IMUserInfo getIMUserInfo() {
        return MyEngine.singleton().getConfig().getIMUserInfo();
    }

    /**
     * 登陆接口
     *
     * @param zoneCode
     * @param phone
     * @param checkCode
     * @return
     */
    public int login(final String zoneCode, final String phone, final String checkCode) {
        HttpCommand.OnResponseListener callback = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int errorcode, Object resObj) {
                return;
            }

            @Override
            public void afterResponse(int method, int status, Object resObj, Bundle data) {
                // Status 0 is the success case. The logout flag is cleared even when the reply
                // carries no UID, so login then rests on whatever UID the config already held.
                if (status == 0) {
                    InfoRes<String> ret = (InfoRes<String>) resObj;
                    if (ret != null) {
                        BaseConfig baseConfig = MyEngine.singleton().getConfig();
                        if (ret.getInfo() != null) {
                            baseConfig.setUID(ret.getInfo());
                        }
                        baseConfig.setLogout(false);
                    }
                }
            }
        };
        LoginParam par = new LoginParam();
        par.setZoneCode(zoneCode);
        par.setCheckCode(checkCode);
        par.setPhone(phone);
        // The reply is parsed as InfoRes<String>, which is why the listener can cast resObj to
        // that type.
        return mRPCClient.runPost("/account/login", null, par, new TypeToken<InfoRes<String>>() {
        }.getType(), callback);
    }

    /**
     * 登录验证码
     *
     * @param zoneCode
     * @param phone
     * @return
     */
    public int check(String zoneCode, String phone) {
        LoginParam par = new LoginParam();
        par.setZoneCode(zoneCode);
        par.setPhone(phone);
        // No listener is given, so the reply changes no local state; only the returned value
        // reaches the caller.
        return mRPCClient.runPost("/account/code/send", null, par, BaseRes.class, null);
    }

    /**
     * 登出接口
     *
     * @return
     */
    public int logout() {
        HttpCommand.OnResponseListener callback = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int errorcode, Object resObj) {
                return;
            }

            @Override
            public void afterResponse(int method, int status, Object resObj, Bundle data) {
                // The status is not checked, so local sign-out happens on any reply, whether or
                // not the server accepted it.
                BaseConfig baseConfig = MyEngine.singleton().getConfig();
                AlarmUtil alarmUtil = new AlarmUtil();
                alarmUtil.cancelAllBookingAlarms(mContext);

                // An empty UID is exactly what isLogin tests for, so from here the user reads as
                // logged out.
                baseConfig.setUID("");
                baseConfig.setUserInfo(null);
                baseConfig.setToken(null);
                baseConfig.setLogout(true);
                MyEngine.singleton().deleteAllDB();
                // RongIM logout runs only when an IM client instance exists.
                if (RongIMClient.getInstance() != null) {
                    RongIM.getInstance().logout();
                }
                MyEngine.singleton().getFriendMgr().deleteUserInfoList();
            }
        };

        return mRPCClient.runGet("/account/logout", null, BaseRes.class, callback, null);
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public int requestUserInfo() {
        HttpCommand.OnResponseListener callback = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int errorcode, Object resObj) {
                return;
            }

            @Override
            public void afterResponse(int method, int status, Object resObj, Bundle data) {
                if (status == 0) {
                    InfoRes<UserInfo> ret = (InfoRes<UserInfo>) resObj;
                    if (ret != null) {
                        BaseConfig baseConfig = MyEngine.singleton().getConfig();
                        // The profile is stored even when null. The UID is replaced only when a
                        // profile came back, using its user id.
                        baseConfig.setUserInfo(ret.getInfo());
                        if (ret.getInfo() != null) {
                            baseConfig.setUID(ret.getInfo().getUserId());
                        }
                    }
                }
            }
        };
        return mRPCClient.runGet("/user/info/get", null, new TypeToken<InfoRes<UserInfo>>() {
        }.getType(), callback, null);
    }

    /**
     * IMToken
     *
     * @return
     */
    public int requestIMToken() {
        HttpCommand.OnResponseListener callback = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int errorcode, Object resObj) {
                return;
            }

            @Override
            public void afterResponse(int method, int status, Object resObj, Bundle data) {
                if (status == 0) {
                    InfoRes<IMUserInfo> ret = (InfoRes<IMUserInfo>) resObj;
                    if (ret != null) {
                        IMUserInfo info = ret.getInfo();
                        if (info != null) {
                            // Both the token and the whole IM info are kept; getIMUserInfo and the
                            // profile and portrait updates read the IM info back from here.
                            MyEngine.singleton().getConfig().setIMToken(info.getImToken());
                            MyEngine.singleton().getConfig().setIMUserInfo(info);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGet("/im/user/token/get", null, new TypeToken<InfoRes<IMUserInfo>>() {
        }.getType(), callback, null);
    }

    /**
     * 请求更换手机号接口
     *
     * @param param
     * @return
     */
    public int changePhone(PhoneParam param) {
        HttpCommand.OnResponseListener callback = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int method, int errorcode, Object resObj) {
                return;
            }

            @Override
            public void afterResponse(int method, int status, Object resObj, Bundle data) {

            }
        };

        // The listener does nothing, so a successful phone change leaves the cached profile as it
        // was until the profile is fetched again.
        return mRPCClient.runPost("/user/phone/update", null, param, BaseRes.class, callback);
    }

    /**
     * Only the fields that were given are sent: non-empty strings, a positive gender and an
     * identity of 0 or more (0 is a relative). For example ("Ann", 0, "", -1) sends only the name.
     */
    public int updateUserInfo(final String name, final int gender, final String birth, final int identity) {
        // A fresh UserInfo holds only the fields to send, so fields the caller left out go as
        // unset rather than overwriting the server copy.
        UserInfo userInfo = new UserInfo();
        if (!TextUtils.isEmpty(name)) {
            userInfo.setName(name);
        }
        if (gender > 0) {
            userInfo.setGender(gender);
        }
        if (identity >= 0) {
            userInfo.setRoleFlag(identity);
        }
        if (!TextUtils.isEmpty(birth)) {
            userInfo.setBirthday(birth);
        }

        HttpCommand.OnResponseListener callback = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int method, int errorcode, Object resObj) {
                return;
            }

            @Override
            public void afterResponse(int method, int status, Object resObj, Bundle data) {

                if (status == 0) {
                    // On success the same filters are applied to the cached profile, so the cache
                    // changes only in the fields that were sent. With no cached profile nothing is
                    // updated.
                    UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();

                    if (!TextUtils.isEmpty(name) && userInfo != null) {
                        userInfo.setName(name);
                    }

                    if (gender > 0 && userInfo != null) {
                        userInfo.setGender(gender);
                    }

                    if (identity >= 0 && userInfo != null) {
                        userInfo.setRoleFlag(identity);
                    }
                    if (!TextUtils.isEmpty(birth) && userInfo != null) {
                        userInfo.setBirthday(birth);
                    }
                    IMUserInfo info = MyEngine.singleton().getUserMgr().getIMUserInfo();
                    // The edited profile object is written back so the config keeps the change.
                    BaseEngine.singleton().getConfig().setUserInfo(userInfo);
                    // The IM display name is taken from the cached profile so chat views show the
                    // new name. The portrait is the one already held in the IM info. With no
                    // cached profile the IM info stays as it is.
                    if (info != null && userInfo != null) {
                        info.setImUserName(userInfo.getName());
                        RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(
                                info.getImUserId(), info.getImUserName(), Uri.parse(info.getImPortrait())));
                    }
                }
            }
        };

        return mRPCClient.runPost("/user/info/update", null, userInfo, BaseRes.class, callback);
    }

    public int requestUpdateHead(final String portraitUrl) {
        // The request carries the current UID and the new portrait URL.
        HeadPortraitParam headPortraitParam = new HeadPortraitParam();
        headPortraitParam.setUid(getUid() + "");
        headPortraitParam.setPortrait(portraitUrl);

        HttpCommand.OnResponseListener callback = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int method, int errorcode, Object resObj) {
                return;
            }

            @Override
            public void afterResponse(int method, int status, Object resObj, Bundle data) {

                if (status == 0) {
                    UserInfo userInfo = BaseEngine.singleton().getConfig().getUserInfo();
                    // With an empty URL, neither the profile nor the IM cache is touched, but the
                    // profile is still written back below.
                    if (!TextUtils.isEmpty(portraitUrl)) {
                        if (userInfo != null) {
                            userInfo.setPortrait(portraitUrl);
                        }
                        IMUserInfo info = MyEngine.singleton().getUserMgr().getIMUserInfo();
                        if (info != null) {
                            if (userInfo != null) {
                                // The IM name is refreshed from the profile as well, so the chat
                                // cache gets the current name together with the new portrait.
                                info.setImUserName(userInfo.getName());
                            }
                            info.setImPortrait(portraitUrl);
                            RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(
                                    info.getImUserId(), info.getImUserName(), Uri.parse(info.getImPortrait())));
                        }
                    }
                    // Runs for every successful reply, including when the cached profile is null.
                    BaseEngine.singleton().getConfig().setUserInfo(userInfo);
                }
            }
        };

        return mRPCClient.runPost("/user/head/portrait/update", null, headPortraitParam, BaseRes.class, callback);
    }

    /**
     * 更新推送客户端ID
     *
     * @param context
     * @param bForce
     * @return
     */
    public int updatePushClient(final Context context, boolean bForce) {
        HttpCommand.OnResponseListener callback = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int method, int errorcode, Object resObj) {

            }

            @Override
            public void afterResponse(int method, int status, Object resObj, Bundle data) {
            }
        };

        // The configured platform selects which push SDK supplies the client id.
        int pushPlatform = MyEngine.singleton().getConfig().getPushPlatform();
        PushClient pushParam = new PushClient();
        pushParam.setPlatform(pushPlatform);

        BaseConfig baseConfig = MyEngine.singleton().getConfig();
        // The id from before this call is kept so it can be compared with the one read below.
        String pushClientId = baseConfig.getPushClientId();

        String pushClientIdNew;
        if (pushPlatform == SysConsts.PushPlatformTypeEnum.GETUI.getValue()) {
            // The new id is written into the config before the send decision, so the config holds
            // the SDK's current id even when no request is sent.
            baseConfig.setPushClientId(PushManager.getInstance().getClientid(context));
        } else if (pushPlatform == SysConsts.PushPlatformTypeEnum.XIAOMI.getValue()) {
            baseConfig.setPushClientId(MiPushClient.getRegId(context));
        } else if (pushPlatform == SysConsts.PushPlatformTypeEnum.HUAWEI.getValue()) {

        }


        // For a platform not handled above, the config is left unchanged, so the new id equals the
        // old one.
        pushClientIdNew = baseConfig.getPushClientId();

        Log.e("UpdatePush", "pushPlatform:" + pushPlatform + "  pushClientId：" + pushClientId + "  pushClientIdNew:" + pushClientIdNew);

        // Returning 0 means no request was sent. Otherwise the id and UID are posted. With bForce
        // true, sending is skipped when an old id exists and the new one is empty or unchanged:
        // old "a", new "a" returns 0. With bForce false, only an empty new id is skipped, so old
        // "a", new "a" posts. If no old id exists, both paths post, even an empty new id.
        if (bForce) {
            if ((pushClientId != null && !pushClientId.equals("")) && (pushClientIdNew == null || pushClientIdNew.equals("") || pushClientId.equals(pushClientIdNew))) {
                return 0;
            } else {
                pushParam.setClientId(pushClientIdNew);
                pushParam.setUid(getUid() + "");
                return mRPCClient.runPost("/push/client/update", null, pushParam, BaseRes.class, callback);
            }
        } else {
            if ((pushClientId != null && !pushClientId.equals("")) && (pushClientIdNew == null || pushClientIdNew.equals(""))) {
                return 0;
            } else {
                pushParam.setClientId(pushClientIdNew);
                pushParam.setUid(getUid() + "");
                return mRPCClient.runPost("/push/client/update", null, pushParam, BaseRes.class, callback);
            }
        }
    }

}
