package com.jalvofen.health.user.api;

/**
 * Description: 订单 API
 */
public class IOrder {

    /*
     * 获取下单状态
     */
    public static final String API_ORDER_STATUS_GET = "/order/status/get";

    /*
     * 下单
     */
    public static final String API_ORDER_INFO_COMMIT = "/order/info/commit";

    /*
     * 获取订单详情
     */
    public static final String API_ORDER_INFO_GET = "/order/info/get";

    /*
     * 获取订单列表
     */
    public static final String API_ORDER_SHOW = "/order/show";

    /*
     * 订单确认
     */
    public static final String API_ORDER_INFO_SIGN = "/order/info/sign";

    /*
     * 订单删除
     */
    public static final String API_ORDER_INFO_DELETE = "/order/info/delete";
    
    /*
     *  订单取消
     */
    public static final String API_ORDER_INFO_CANCEL = "/order/info/cancel";
}
