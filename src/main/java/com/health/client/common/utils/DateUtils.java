package com.health.client.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Calendar days from the day of d1 to the day of d2: 0 the same day, 1 when d1 is the day
     * before d2, -1 the day after.
     */
    public static int compareDay(Date d1, Date d2) {
        return (int) Math.round((startOfDay(d2) - startOfDay(d1)) / (double) DAY_MS);
    }

    /**
     * 1 when d1 is after d2 (d2 has passed), 2 when d1 is before d2 (d2 still ahead), 0 when equal.
     */
    public static int compareTime(Date d1, Date d2) {
        if (d1.after(d2)) {
            return 1;
        } else if (d1.before(d2)) {
            return 2;
        }
        return 0;
    }

    /** Days from day1 to day2, both "yyyy-MM-dd"; 0 when either can't be read. */
    public static int compareStringDay(String day1, String day2) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            return compareDay(f.parse(day1), f.parse(day2));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Minutes from time1 to time2, both "HH:mm[:ss]"; 0 when either can't be read. */
    public static int compareStringTimeMin(String time1, String time2) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            return (int) ((f.parse(time2).getTime() - f.parse(time1).getTime()) / 60000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Today as "yyyy-MM-dd". */
    public static String getNowDate() {
        return getPastDate(0);
    }

    /** The day the given number of days before today, as "yyyy-MM-dd". */
    public static String getPastDate(int past) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -past);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Null when the text doesn't match the pattern. */
    public static Date stringToDate(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    private static long startOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
