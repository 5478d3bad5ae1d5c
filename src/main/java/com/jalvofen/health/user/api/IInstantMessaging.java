package com.jalvofen.health.user.api;

/**
 * Description:环信 API
 */
public class IInstantMessaging {

    /*
     * 创建环信用户token
     */
    public static final String API_IM_USER_TOKEN_GET = "/im/user/token/get";

    /*
     * 获取环信用户账号
     */
    public static final String API_IM_USER_ACCOUNT_GET = "/im/user/account/get";

    /*
     * 获取环信医生账号
     */
    public static final String API_IM_DOCTOR_ACCOUNT_GET = "/im/doctor/account/get";

    /*
     * 医患聊天记录查询
     */
    public static final String API_IM_HISTORY_SHOW = "/im/history/show";
}
