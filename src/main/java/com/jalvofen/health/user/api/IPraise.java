package com.jalvofen.health.user.api;

/**
 * Description:日记点赞 API
 */
public class IPraise {

    /*
     * 发表点赞
     */
    public static final String API_PRAISE_ADD = "/praise/add";

    /*
     * 删除点赞
     */
    public static final String API_PRAISE_DELETE = "/praise/delete";
}
