package com.health.rehabair.user.im;

import android.content.Context;
import android.util.Log;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class ImNotificationReceiver extends PushMessageReceiver{
    /**
     * 接收 push 消息
     *
     * @param context                  应用上下文。
     * @param pushNotificationMessage         push 消息内容。
     * @return true 阻止 push 消息。
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        // Only logs each arrival; returning false leaves the push notification to the SDK's
        // default handling.
        Log.e("pushNotificationMessage", pushNotificationMessage.toString());
        return false;
    }

    /**
     * 打开 push 消息。
     *
     * @param context                 应用上下文。
     * @param pushNotificationMessage         push 消息内容。
     * @return true 阻止 push 消息。
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {

        // Returning false leaves opening the notification to the SDK's default handling.
        return false;
    }
}
