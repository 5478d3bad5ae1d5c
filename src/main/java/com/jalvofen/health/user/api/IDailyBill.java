package com.jalvofen.health.user.api;

/**
 * Description:日清 API
 */
public class IDailyBill {

    /*
     * 查询相应的日清单
     */
    public static final String API_DAILY_BILL_PAGE_QUERY = "/daily/bill/page/query";
}
