package com.jalvofen.health.user.api;

/**
 * Description:预约挂号 API
 */
public class IAppoint {

    /*
     * 医生智能推荐
     */
    public static final String API_APPOINT_DOCTOR_NEAREST_SHOW = "/appoint/doctor/nearest/show";

    /*
     * 获取预约挂号信息
     */
    public static final String API_APPOINT_DETAIL_GET = "/appoint/detail/get";

    /*
     * 添加预约
     */
    public static final String API_APPOINT_ADD = "/appoint/add";

    /*
     * 更新预约
     */
    public static final String API_APPOINT_UPDATE = "/appoint/update";

    /*
     * 取消预约
     */
    public static final String API_APPOINT_CANCEL = "/appoint/cancel";

    /*
     * 提醒时间
     */
    public static final String API_APPOINT_REMIND_USER_SHOW = "/appoint/remind/user/show";

    /*
     * 查询未来预约列表
     */
    public static final String API_APPOINT_USER_FUTURE_SHOW = "/appoint/user/future/show";

    /*
     * 获取离现在最近一次预约
     */
    public static final String API_APPOINT_USER_NEAREST_SHOW = "/appoint/user/nearest/show";
}
