package com.jalvofen.health.user.api;

/**
 * Description:康复项目 API
 */
public class IRehabItem {

    /*
     * 获取康复项目列表
     */
    public static final String API_REHAB_ITEM_SHOW = "/rehab/item/show";

    /*
     * 康复项目分类
     */
    public static final String API_REHAB_ITEM_CATEGORY_SHOW = "/rehab/item/category/show";
}
