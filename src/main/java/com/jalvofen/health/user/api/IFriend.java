package com.jalvofen.health.user.api;

/**
 * Description: 医友 API
 */
public class IFriend {

    /*
     * 患者 & 医生 -> 删除 & 绑定
     */
    public static final String API_FRIEND_BIND = "/friend/bind";

    /*
     * 医生获取绑定的患者列表
     */
    public static final String API_FRIEND_USER_SHOW = "/friend/user/show";

    /*
     * 患者端获取绑定的医生列表
     */
    public static final String API_FRIEND_DOCTOR_SHOW = "/friend/doctor/show";

    /*
     * 获取环信用户信息
     */
    public static final String API_FRIEND_USER_INFO_GET = "/friend/user/info/get";

}
