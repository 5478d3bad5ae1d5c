package com.jalvofen.health.user.api;

/**
 * Description: 快递地址 API
 */
public class IAddress {

    /*
     * 新增快递地址
     */
    public static final String API_ADDRESS_ADD = "/address/add";

    /*
     * 删除快递地址
     */
    public static final String API_ADDRESS_DELETE = "/address/delete";

    /*
     * 修改快递地址
     */
    public static final String API_ADDRESS_UPDATE = "/address/update";

    /*
     * 查询地址列表
     */
    public static final String API_ADDRESS_SHOW = "/address/show";
}
