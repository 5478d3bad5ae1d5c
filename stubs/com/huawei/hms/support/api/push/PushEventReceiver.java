// Stand-in for Huawei HMS push's PushEventReceiver: the receiver component the app enables and
// disables (PushUtils), and the base of the app's own push receiver, which overrides onToken to
// get the token HMSAgent.Push.getToken hands out (broadcast ACTION_TOKEN with EXTRA_TOKEN to the
// app's package; declare the subclass with an intent filter for ACTION_TOKEN).
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushEventReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_TOKEN = "device_token";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), intent.getExtras());
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
