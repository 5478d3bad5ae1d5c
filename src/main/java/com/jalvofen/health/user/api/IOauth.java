package com.jalvofen.health.user.api;

/**
 * Description: 认证 API
 */
public class IOauth {

    /*
     * 获取(刷新)认证token
     */
    public static final String API_OAUTH_TOKEN_GET = "/oauth/token/get";
}
