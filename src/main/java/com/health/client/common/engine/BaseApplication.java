package com.health.client.common.engine;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application class: keeps the application context for code that has none at
 * hand (DiaryMgr's broadcasts, Utils).
 */
public class BaseApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }
}
