// Stand-in for Huawei's HMS Agent (HMSAgent), written from the app's calls: connect always
// succeeds; Push.getToken gives this install a token (a random UUID kept in the app's preferences)
// and hands it to the app's receivers that extend PushEventReceiver, by a broadcast to the app's
// own package (PushEventReceiver.ACTION_TOKEN). No HMS service is contacted.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushEventReceiver;

import java.util.UUID;

public final class HMSAgent {

    /** Result codes handed to the handlers. */
    public static final int SUCCESS = 0;
    public static final int NOT_CONNECTED = -1;

    private static Context sContext;

    public static boolean init(Application application) {
        sContext = application;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        sContext = activity.getApplicationContext();
        if (handler != null) {
            handler.onConnect(SUCCESS);
        }
    }

    public static final class Push {

        public static void getToken(GetTokenHandler handler) {
            Context context = sContext;
            if (context == null) {
                if (handler != null) {
                    handler.onResult(NOT_CONNECTED);
                }
                return;
            }
            SharedPreferences sp = context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE);
            String token = sp.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("token", token).apply();
            }
            if (handler != null) {
                handler.onResult(SUCCESS);
            }
            Intent intent = new Intent(PushEventReceiver.ACTION_TOKEN);
            intent.setPackage(context.getPackageName());
            intent.putExtra(PushEventReceiver.EXTRA_TOKEN, token);
            context.sendBroadcast(intent);
        }
    }
}
