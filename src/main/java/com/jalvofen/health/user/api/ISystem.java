package com.jalvofen.health.user.api;

/**
 * Description: 系统 API
 */
public class ISystem {

    /*
     * 反馈信息添加
     */
    public static final String API_SYSTEM_FEEDBACK_ADD = "/system/feedback/add";

    /*
     * 更新用户app启动信息
     */
    public static final String API_SYSTEM_APP_LAUNCH_ADD = "/system/app/launch/add";

    /*
     * 获取最新App版本信息
     */
    public static final String API_SYSTEM_APP_VERSION_NEWEST_GET = "/system/app/version/newest/get";
}
