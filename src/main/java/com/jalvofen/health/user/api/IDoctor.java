package com.jalvofen.health.user.api;

/**
 * Description: 医生信息 API
 */
public class IDoctor {

    /*
     * 按科室分组查询医生列表
     */
    public static final String API_DOCTOR_DEPT_GROUP_SHOW = "/doctor/dept/group/show";

    /*
     * 查询单个/多个医生信息列表
     */
    public static final String API_DOCTOR_INFO_GET = "/doctor/info/get";
}
