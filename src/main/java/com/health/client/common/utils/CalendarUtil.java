/*
 * Turns a Calendar's weekday into its short Chinese name, with Sunday as the first day.
 */
package com.health.client.common.utils;

import java.util.Calendar;

public class CalendarUtil {
    /**
     * 获取当前日期是星期几
     */
    public String getWeekFromCalendar(Calendar cd) {
        //1-----周日
        //2-----周一
        //3-----周二
        //4-----周三
        //5-----周四
        //6-----周五
        //7-----周六
        int i = cd.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For example, 4 gives "周三". Any
        // value outside 1 to 7 returns "".
        if (i == 1) {
            return "周日";
        } else if (i == 2) {
            return "周一";
        } else if (i == 3) {
            return "周二";
        } else if (i == 4) {
            return "周三";
        } else if (i == 5) {
            return "周四";
        } else if (i == 6) {
            return "周五";
        } else if (i == 7) {
            return "周六";
        }
        return "";
    }
}
