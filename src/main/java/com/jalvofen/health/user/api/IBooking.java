package com.jalvofen.health.user.api;

/**
 * Description:邀约提醒 API
 */
public class IBooking {

    /*
     * 查询推荐医生
     */
    public static final String API_BOOKING_DOCTOR_NEAREST_SHOW = "/booking/doctor/nearest/show";

    /*
     * 添加预约提醒
     */
    public static final String API_BOOKING_ADD = "/booking/add";

    /*
     * 预约提醒信息列表
     */
    public static final String API_BOOKING_USER_FUTURE_SHOW = "/booking/user/future/show";

    /*
     * 最近一次预约提醒信息
     */
    public static final String API_BOOKING_USER_NEAREST_SHOW = "/booking/user/nearest/show";

    /*
     * 预约提醒详情
     */
    public static final String API_BOOKING_DETAIL_GET = "/booking/detail/get";

    /*
     * 预约提醒修改信息更新
     */
    public static final String API_BOOKING_UPDATE = "/booking/update";

    /*
     * 取消预约提醒
     */
    public static final String API_BOOKING_CANCEL = "/booking/cancel";

    /*
     * 提醒时间
     */
    public static final String API_BOOKING_REMIND_USER_SHOW = "/booking/remind/user/show";
}
