package com.jalvofen.health.user.api;

/**
 * Description: 账户 API
 */
public class IAccount {

    /*
     * 登录
     */
    public static final String API_ACCOUNT_LOGIN = "/account/login";

    /*
     * 发送短信验证码
     */
    public static final String API_ACCOUNT_CODE_SEND = "/account/code/send";

    /*
     * 退出登录
     */
    public static final String API_ACCOUNT_LOGOUT = "/account/logout";

}
