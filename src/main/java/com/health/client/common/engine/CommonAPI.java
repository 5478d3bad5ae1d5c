/*
 * Holds the endpoint paths that the managers pass as the first argument of HttpCommand.runGet or
 * runPost, grouped by feature. Every field is public, static and not final. A value is therefore
 * read at the moment a request is built, and any assignment made before that call takes effect for
 * it. Nothing in this class sets them.
 */
package com.health.client.common.engine;

public class CommonAPI {

    /***
     * oauth
     */
    public static String API_OAUTH_TOKEN_GET = "";

    /***
     * user
     */
    public static String API_USER_WORKSPACE_SHOW = "";

    /***
     * common
     */
    public static String API_SYSTEM_APP_VERSION_NEWEST_GET = "";
    public static String API_SYSTEM_APP_LAUNCH_ADD = "";

    public static String API_OSS_TOKEN_GET = "";   

    /**
     * 预约
     */
    public static String API_APPOINT_ADD = "";

    public static String API_APPOINT_BATCH_ADD = "";

    public static String API_APPOINT_CANCEL = "";

    public static String API_APPOINT_DETAIL_GET = "";

    public static String API_APPOINT_USER_DAY_SHOW = "";

    public static String API_APPOINT_HOSPITAL_USER_DAY_SHOW = "";

    public static String API_APPOINT_USER_FUTURE_SHOW = "";

    public static String API_APPOINT_USER_NEAREST_SHOW = "";

    public static String API_APPOINT_UPDATE = "";

    public static String API_APPOINT_BATCH_COPY = "";

    public static String API_APPOINT_DOCTOR_NEAREST_SHOW = "";

    public static String API_APPOINT_DAY_COPY = "";

    public static String API_APPOINT_REMIND_DOCTOR_SHOW = "";
    /**
     * 任务
     */
    public static String API_TASK_HISTORY_SHOW = "";

    public static String API_TASK_NOTES_UPDATE = "";

    public static String API_TASK_DETAIL_GET = "";

    public static String API_TASK_REMEDY = "";

    public static String API_TASK_ACOGRAPHY_LIST_GET = "";

    public static String API_TASK_COMPLETE = "";

    public static String API_TASK_START = "";

    /**
     * 日记
     */
    public static String API_DIARY_INFO_GET = "";

    /**
     * DiaryMgr.requestDiaryAdd posts a DiaryInfo body here and reads the reply as BaseRes. On
     * success or failure it writes an item to the local diary table and then sends the upload
     * broadcast.
     */
    public static String API_DIARY_ADD = "";

    /**
     * Used by requestDiaryUpdate with the same body, reply type and local bookkeeping as the add
     * call.
     */
    public static String API_DIARY_UPDATE = "";

    /**
     * requestDiaryDelete posts here and does nothing with the reply.
     */
    public static String API_DIARY_DELETE = "";

    /**
     * 评论
     */
    public static String API_COMMENT_ADD = "";

    /**
     * Comment delete is parsed as a plain BaseRes, unlike comment add, whose reply is an InfoRes
     * holding a String.
     */
    public static String API_COMMENT_DELETE = "";

    /**
     * Fetched with no parameters. Each successful page is put in front of the unread comments that
     * DiaryMgr already holds.
     */
    public static String API_COMMENT_UNREAD_SHOW = "";

    /**
     * Paged by a startIndex parameter, which DiaryMgr sends even when it is null or empty.
     */
    public static String API_COMMENT_HISTORY_SHOW = "";

    /**
     * The reply is read as an InfoRes holding an Integer.
     */
    public static String API_COMMENT_UNREAD_COUNT_GET = "";

    /**
     * 赞
     */
    public static String API_PRAISE_ADD = "";

    /**
     * Praise add and delete both post a PraiseInfo body and read a BaseRes.
     */
    public static String API_PRAISE_DELETE = "";

    /**
     * 账单
     */
    public static String API_DAILY_BILL_PAGE_QUERY = "";

    /**
     * 处方
     */
    public static String API_PRESCRIPTION_ITEM_PARAM_SHOW = "";

    public static String API_PRESCRIPTION_ITEM_SHOW = "";

    public static String API_PRESCRIPTION_ADD = "";

    public static String API_PRESCRIPTION_SHOW = "";

    public static String API_PRESCRIPTION_ITEM_SHOW_BY_APPOINT = "";

    /**
     * 康复
     */
    public static String API_REHAB_ITEM_SHOW_BY_NAME = "";

    public static String API_REHAB_PACKAGE_SHOW = "";

    public static String API_REHAB_ITEM_INFO_GET = "";

    public static String API_REHAB_ITEM_PARAM_RANGE_SHOW = "";

    public static String API_REHAB_ITEM_DOSAGE_RANGE_SHOW = "";

    public static String API_REHAB_ITEM_CATEGORY_SHOW = "";

    public static String API_REHAB_ITEM_SHOW = "";

    public static String API_REHAB_PACKAGE_ADD = "";

    public static String API_REHAB_PACKAGE_UPDATE = "";

    public static String API_REHAB_PACKAGE_DELETE = "";

    public static String API_REHAB_SUMMARY_ADD = "";

    public static String API_REHAB_SUMMARY_DELETE = "";

    public static String API_REHAB_SUMMARY_UPDATE = "";

    public static String API_REHAB_SUMMARY_HISTORY_SHOW = "";

    /**
     * 占位
     */
    public static String API_OCCUPANCY_DOCTOR_NEAREST_SHOW = "";

    /**
     * 定时任务
     */
    public static String API_SCHEDULE_PLAN_HISTORY_SHOW = "";

    public static String API_SCHEDULE_PLAN_FUTURE_SHOW = "";

    /**
     * 预约.预定
     */
    public static String API_BOOKING_CANCEL = "";

    public static String API_BOOKING_ADD = "";

    public static String API_BOOKING_UPDATE = "";

    public static String API_BOOKING_ADD_BATCH = "";

    public static String API_BOOKING_COPY = "";

    public static String API_BOOKING_DETAIL_GET = "";

    public static String API_BOOKING_DOCTOR_NEAREST_SHOW = "";

    public static String API_BOOKING_HOSPITAL_USER_DAY_SHOW = "";

    public static String API_BOOKING_REMIND_USER_SHOW = "";

    public static String API_BOOKING_USER_DAY_SHOW = "";

    public static String API_BOOKING_USER_FUTURE_SHOW = "";

    public static String API_BOOKING_USER_NEAREST_SHOW = "";

    public static String API_BOOKING_USER_SHOW = "";

    /**
     * 风险
     */
    public static String API_RISK_SHOW = "";

    public static String API_RISK_CATEGORY_SHOW = "";

    public static String API_RISK_USER_SHOW = "";

    public static String API_RISK_USER_UPDATE = "";

    /**
     * 任务项
     */

    public static String API_TASK_ITEM_NEAREST_SHOW = "";

    public static String API_TASK_ITEM_PARAM_SHOW = "";

    public static String API_TASK_ITEM_SHOW = "";

}
