package com.jalvofen.health.user.api;

/**
 * Description: 推送 API
 */
public class IPush {

    /*
     * 更新用户推送信息
     */
    public static final String API_PUSH_CLIENT_UPDATE = "/push/client/update";
}
