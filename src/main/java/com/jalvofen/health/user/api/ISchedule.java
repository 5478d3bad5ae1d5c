package com.jalvofen.health.user.api;

/**
 * Description:门诊日程表 API
 */
public class ISchedule {

    /*
     * 查询医生排班信息
     */
    public static final String API_SCHEDULE_DOCTOR_SHOW = "/schedule/doctor/show";

    /*
     * 医生休假信息
     */
    public static final String API_SCHEDULE_WORK_REST_SHOW = "/schedule/work/rest/show";
}
