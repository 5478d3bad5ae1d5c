// Stand-in for the Xiaomi push SDK's MiPushClient, written from the app's calls: registerPush gives
// this install a reg id (a random UUID kept in the app's preferences), unregisterPush drops it.
// No push server is contacted.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("regid")) {
            sp.edit().putString("regid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("regid").apply();
    }

    /** The reg id of this install, or null when not registered. */
    public static String getRegId(Context context) {
        return prefs(context).getString("regid", null);
    }
}
