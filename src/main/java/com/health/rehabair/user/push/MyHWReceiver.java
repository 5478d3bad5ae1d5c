package com.health.rehabair.user.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.health.rehabair.user.engine.MyEngine;
import com.huawei.hms.support.api.push.PushEventReceiver;

/**
 * Receives the Huawei push token: it is the push client id, sent to the server once a user is
 * logged in.
 */
public class MyHWReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        MyEngine.singleton().getConfig().setPushClientId(token);
        if (!TextUtils.isEmpty(MyEngine.singleton().getConfig().getUID())) {
            MyEngine.singleton().getUserMgr().updatePushClient(context, false);
        }
    }
}
