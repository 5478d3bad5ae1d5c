package com.health.rehabair.user.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.push.PushInfo;

/**
 * Receives the Getui push service's messages: the "payload" extra is a PushInfo as JSON, shown as
 * a notification by PushUtils.
 */
public class MyGTReceiver extends BroadcastReceiver {
    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        PushInfo pushInfo = GsonUtil.createGson().fromJson(payload, PushInfo.class);
        if (pushInfo != null && pushInfo.getType() != null) {
            new PushUtils(context).showMsgType(context, pushInfo);
        }
    }
}
