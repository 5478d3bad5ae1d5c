package com.jalvofen.health.user.api;

/**
 * Description: 工作区信息 API
 */
public class IUserWorkspace {

    /*
     * 获取用户首页数据信息
     */
    public static final String API_USER_WORKSPACE_SHOW = "/user/workspace/show";
}
