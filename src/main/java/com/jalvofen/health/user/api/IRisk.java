package com.jalvofen.health.user.api;

/**
 * Description: 风险 API
 */
public class IRisk {

    /*
     * 风险值查询/风险卡片查询
     */
    public static final String API_RISK_USER_SHOW = "/risk/user/show";
}
