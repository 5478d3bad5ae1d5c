// Stand-in for the Getui push SDK's PushReceiver: the receiver component the app enables and
// disables (PushUtils); it ignores what it receives.
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
