/*
 * Turns the engine's booking list into wake-up alarms and remembers their ids in private shared
 * preferences. Both the setting and the cancelling methods build the PendingIntent through the
 * same helper, keyed by the numeric booking id. Because of that, a cancel carrying no extras still
 * matches the alarm that was set earlier.
 */
package com.health.rehabair.user.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.remind.RemindReceiver;
import com.jalvofen.health.core.domain.booking.BookingInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sets an alarm at the start of each upcoming booking of /booking/remind/user/show; it fires
 * RemindReceiver, which shows the reminder. The ids of the alarms set are kept so that logout can
 * cancel them.
 */
public class AlarmUtil {

    private static final String PREFS = "booking_alarms";
    private static final String KEY_IDS = "ids";

    public void addBookingAlarms(Context context) {
        List<BookingInfo> bookings = MyEngine.singleton().getAppointMgr().getMyBookingList();
        if (bookings == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The returned set is copied before being changed, because Android forbids modifying the
        // instance getStringSet returns. Ids saved by earlier calls are kept, so their alarms can
        // still be cancelled.
        Set<String> ids = new HashSet<String>(prefs(context).getStringSet(KEY_IDS, new HashSet<String>()));
        for (BookingInfo booking : bookings) {
            // Only hours and minutes of the start time are used: "09:30:00" becomes "09:30",
            // fitting the "yyyy-MM-dd HH:mm" pattern.
            String time = booking.getBookDay() + " " + booking.getBookStartTime().substring(0, 5);
            try {
                Date date = format.parse(time);
                // A booking whose start has already passed gets no alarm.
                if (date.getTime() <= System.currentTimeMillis()) {
                    continue;
                }
                Intent intent = new Intent(context, RemindReceiver.class);
                // A non-numeric id throws here and that booking is skipped. As a result, only ids
                // that parse as ints reach the saved set, which the parseInt in pendingIntent
                // relies on when cancelling.
                intent.putExtra("id", Integer.parseInt(booking.getId()));
                intent.putExtra("time", time);
                intent.putExtra("data", context.getString(R.string.str_booking_remind, time, booking.getDoctorName()));
                // The same id gives the same request code and target, so setting it again replaces
                // that booking's alarm.
                alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent(context, booking.getId(), intent));
                ids.add(booking.getId());
            } catch (Exception e) {
            }
        }
        prefs(context).edit().putStringSet(KEY_IDS, ids).commit();
    }

    public void cancelAllBookingAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs(context).getStringSet(KEY_IDS, new HashSet<String>())) {
            alarmManager.cancel(pendingIntent(context, id, new Intent(context, RemindReceiver.class)));
        }
        // The saved ids are removed once their alarms are cancelled, so the next addBookingAlarms
        // starts from an empty set.
        prefs(context).edit().remove(KEY_IDS).commit();
    }

    private PendingIntent pendingIntent(Context context, String id, Intent intent) {
        // The booking id doubles as the request code. FLAG_UPDATE_CURRENT writes the newest extras
        // into an existing matching PendingIntent.
        return PendingIntent.getBroadcast(context, Integer.parseInt(id), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
