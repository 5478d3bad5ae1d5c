package com.jalvofen.health.user.api;

/**
 * Description:日记 API
 */
public class IDiary {

    /*
     * 添加日记
     */
    public static final String API_DIARY_ADD = "/diary/add";

    /*
     * 更新日记
     */
    public static final String API_DIARY_UPDATE = "/diary/update";

    /*
     * 日记详情获取
     */
    public static final String API_DIARY_INFO_GET = "/diary/info/get";

    /*
     * 删除日记
     */
    public static final String API_DIARY_DELETE = "/diary/delete";

    /*
     * 日记分享信息
     */
    public static final String API_DIARY_INFO_SHARE_GET = "/diary/info/share";
}
