// Stand-in for the Xiaomi push SDK's XMPushService: the service component the app enables and
// disables (PushUtils); it does nothing.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
