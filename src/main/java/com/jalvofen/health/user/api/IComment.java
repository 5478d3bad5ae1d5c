package com.jalvofen.health.user.api;

/**
 * Description:日记评论 API
 */
public class IComment {

    /*
     * 获取评论消息列表[未读]
     */
    public static final String API_COMMENT_UNREAD_SHOW = "/comment/unread/show";

    /*
     * 获取评论消息列表[未删除]
     */
    public static final String API_COMMENT_HISTORY_SHOW = "/comment/history/show";

    /*
     * 获取用户未读评论消息数目
     */
    public static final String API_COMMENT_UNREAD_COUNT_GET = "/comment/unread/count/get";

    /*
     * 发表评论
     */
    public static final String API_COMMENT_ADD = "/comment/add";

    /*
     * 评论删除
     */
    public static final String API_COMMENT_DELETE = "/comment/delete";
}
