package com.jalvofen.health.user.api;

/**
 * Description:康复套餐 API
 */
public class IRehabPackage {

    /*
     * 查询康复套餐列表
     */
    public static final String API_REHAB_PACKAGE_SHOW = "/rehab/package/show";
}
