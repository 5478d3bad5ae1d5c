/*
 * Shows a reminder notification when a broadcast carries a message, a positive id and a time. A
 * tap on it opens Launcher with a jump flag and a fixed push type. The reminder id serves as both
 * the PendingIntent request code and the notification id.
 */
package com.health.rehabair.user.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.health.rehabair.user.Launcher;
import com.health.rehabair.user.R;

public class RemindReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        String msg = intent.getStringExtra("data");
        // A missing id defaults to 0, which the guard below rejects, so only ids of 1 or more
        // produce a notification.
        int id = intent.getIntExtra("id", 0);
        String time = intent.getStringExtra("time");
        //添加通知
        if (!TextUtils.isEmpty(msg) && id > 0 && !TextUtils.isEmpty(time))
            addNotification(id, time, msg,context);
        // Logs even when no notification was added; a null message is logged as the text "null".
        Log.d("RemindReceiver", String.valueOf(msg));


    }

    /**
     * The time argument is passed in but does not appear in the notification built here.
     */
    private void addNotification(int id, String time, String msg, Context context) {

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context
                .getString(R.string.str_my_remind);

        Intent intent = new Intent(context, Launcher.class);
        intent.putExtra("PushJumpFlag", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This uses the same Launcher target as the booking push but the reminder id as its
        // request code, so FLAG_UPDATE_CURRENT leaves that notification's extras alone.
        intent.putExtra("PushType", 99);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        Notification notification = builder.setTicker(
                context.getString(R.string.app_name) + ":" + msg).setAutoCancel(true).setContentTitle(title).setContentText(msg)
                .setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_launcher,10000).setWhen(System.currentTimeMillis()).build();
        // No tag is used, so a later reminder with the same id replaces this one. Tagged push
        // notifications with id 0 are never affected.
        manager.notify(id, notification);

    }




}
