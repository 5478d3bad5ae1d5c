/*
 * Small date helpers: an age in whole years from a birthday string, and the clock part of a time
 * string.
 */
package com.health.client.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Full years from a "yyyy-MM-dd..." birthday to today; 0 when it can't be read.
     */
    public static int birthdayToAge(String birthday) {
        try {
            // A null or unparsable birthday throws here and ends in the catch, giving 0.
            Date birth = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
            Calendar b = Calendar.getInstance();
            b.setTime(birth);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            // The year difference drops by one until the birthday's month and day come round. Born
            // on day 15 of month 6, on day 14 of month 6 twelve years later the age is 12 - 1 =
            // 11; the next day it is 12.
            if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            // A birthday in the future gives a negative difference, which is held at 0.
            return Math.max(age, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "HH:mm" of a "HH:mm[:ss]" or "yyyy-MM-dd HH:mm[:ss]" time.
     */
    public static String getTime(String time) {
        String t = time.trim();
        int space = t.lastIndexOf(' ');
        if (space >= 0) {
            t = t.substring(space + 1);
        }
        // For "yyyy-MM-dd 08:30:00" the part after the last space is "08:30:00", which is cut to
        // "08:30". "08:30" alone is returned as is.
        return t.length() > 5 ? t.substring(0, 5) : t;
    }
}
