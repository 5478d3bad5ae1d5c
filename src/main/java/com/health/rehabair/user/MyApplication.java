/*
 * Starts the app's shared services in a fixed order each time the process starts, and stores in
 * the engine's shared config which of the three push platforms was chosen for this device.
 * initPush reads that config from MyEngine, so it relies on the engine having been initialized
 * earlier in onCreate.
 */
package com.health.rehabair.user;

import android.os.Build;

import com.health.client.common.engine.BaseApplication;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.im.RCAppContext;
import com.health.rehabair.user.push.PushUtils;
import com.health.rehabair.user.utils.Constant;
import com.igexin.sdk.PushManager;
import com.jalvofen.health.core.domain.constant.SysConsts;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imkit.RongIM;

/**
 * The app: builds the engine before any screen runs, then the image loader, the IM kit and the
 * push service of the device's brand (Huawei and honor: HMS, Xiaomi: MiPush, others: Getui).
 */
public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before initPush, which fetches the config from the engine.
        MyEngine.singleton().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        RongIM.init(this);
        RCAppContext.init(this);

        initPush();
    }

    private void initPush() {
        PushUtils pushUtils = new PushUtils(this);
        BaseConfig config = MyEngine.singleton().getConfig();
        // The manufacturer comparison ignores case, and every brand other than the three named
        // falls through to Getui.
        if (Build.MANUFACTURER.equalsIgnoreCase(BaseConstant.BRAND.BRAND_HUAWEI)
                || Build.MANUFACTURER.equalsIgnoreCase(BaseConstant.BRAND.BRAND_HONOR)) {
            // Each branch disables the other two push services before enabling its own.
            pushUtils.disableGetuiPush();
            pushUtils.disableXiaomiPush();
            pushUtils.enableHuaweiPush();
            // The platform value is stored in the shared config obtained at the start of initPush.
            config.setPushPlatform(SysConsts.PushPlatformTypeEnum.HUAWEI.getValue());
        } else if (Build.MANUFACTURER.equalsIgnoreCase(BaseConstant.BRAND.BRAND_XIAOMI)) {
            pushUtils.disableGetuiPush();
            pushUtils.disableHuaweiPush();
            pushUtils.enableXiaomiPush();
            // Only the Xiaomi branch registers with an explicit app id and key, both read from
            // Constant.
            MiPushClient.registerPush(this, Constant.APPID_XIAOMI, Constant.APPKEY_XIAOMI);
            config.setPushPlatform(SysConsts.PushPlatformTypeEnum.XIAOMI.getValue());
        } else {
            pushUtils.disableHuaweiPush();
            pushUtils.disableXiaomiPush();
            pushUtils.enableGetuiPush();
            // Getui is started with the context alone.
            PushManager.getInstance().initialize(this);
            config.setPushPlatform(SysConsts.PushPlatformTypeEnum.GETUI.getValue());
        }
    }
}
