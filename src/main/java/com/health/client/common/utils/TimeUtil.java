package com.health.client.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowTime() {
        return new SimpleDateFormat(FORMAT).format(new Date());
    }

    /** Seconds from start to end, both "yyyy-MM-dd HH:mm:ss"; 0 when either can't be read. */
    public static long getTimeDifference(String start, String end) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(FORMAT);
            return (f.parse(end).getTime() - f.parse(start).getTime()) / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * How long ago a "yyyy-MM-dd HH:mm[:ss]" time was: 刚刚, N分钟前, N小时前, N天前; a future time
     * is given back as "yyyy-MM-dd HH:mm". Throws when the time can't be read.
     */
    public static String getInterval(String time) throws ParseException {
        Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
        long min = (System.currentTimeMillis() - d.getTime()) / 60000;
        if (min < 0) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
        } else if (min < 1) {
            return "刚刚";
        } else if (min < 60) {
            return min + "分钟前";
        } else if (min < 24 * 60) {
            return min / 60 + "小时前";
        }
        return min / (24 * 60) + "天前";
    }
}
