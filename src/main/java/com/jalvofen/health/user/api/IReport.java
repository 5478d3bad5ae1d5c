package com.jalvofen.health.user.api;

/**
 * Description:报告单 API
 */
public class IReport {

    /*
     * 添加报告单
     */
    public static final String API_REPORT_INFO_ADD = "/report/info/add";

    /*
     * 修改报告单
     */
    public static final String API_REPORT_INFO_UPDATE = "/report/info/update";

    /*
     * 根据主键(id)删除报告信息
     */
    public static final String API_REPORT_INFO_DELETE = "/report/info/delete";

    /*
     * 报告单列表分页查询
     */
    public static final String API_REPORT_SHOW_BY_PAGING = "/report/show/by/paging";
}
