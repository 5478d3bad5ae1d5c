package com.jalvofen.health.user.api;

/**
 * Description:产品 API
 */
public class IProduct {

    /*
     * 商城入口获取产品列表
     */
    public static final String API_PRODUCT_HOME_SHOW = "/product/home/show";

    /*
     * 根据产品ID获取产品详情
     */
    public static final String API_PRODUCT_DETAIL_GET = "/product/detail/get";

    /*
     * 查询产品库存数量
     */
    public static final String API_PRODUCT_STOCK_SHOW = "/product/stock/show";
}
