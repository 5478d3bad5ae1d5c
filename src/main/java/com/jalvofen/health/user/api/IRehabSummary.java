package com.jalvofen.health.user.api;

/**
 * Description:康复小结 API
 */
public class IRehabSummary {

    /*
     * 获取康复小结列表
     */
    public static final String API_REHAB_SUMMARY_HISTORY_SHOW = "/rehab/summary/history/show";
}
