package com.jalvofen.health.user.api;

/**
 * Description: 用户信息 API
 */
public class IUser {

    /*
     * 获取用户的详细信息
     */
    public static final String API_USER_INFO_GET = "/user/info/get";

    /*
     * 修改用户信息
     */
    public static final String API_USER_INFO_UPDATE = "/user/info/update";

    /*
     * 修改用户头像(icon)
     */
    public static final String API_USER_HEAD_PORTRAIT_UPDATE = "/user/head/portrait/update";

    /*
     * 修改用户手机号码
     */
    public static final String API_USER_PHONE_UPDATE = "/user/phone/update";

    /*
     * 用户角色修改
     */
    public static final String API_USER_ROLE_UPDATE = "/user/role/update";

    /**
     * 查询用户信息简介
     */
    public static final String API_USER_INFO_BRIEF_GET = "/user/info/brief/get";
}
