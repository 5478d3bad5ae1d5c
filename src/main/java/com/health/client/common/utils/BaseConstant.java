/*
 * Shared constants for the app: request and result codes, date patterns, intent and bundle keys,
 * page and media addresses, and status values, plus helpers that show short on-screen messages.
 * Every showTipInfo overload and showError end in a private showMessage, which posts work onto a
 * main-thread Handler and swaps out one shared Toast. Because only one Toast is kept, a new
 * message cancels the one before it rather than queuing behind it. Several static Strings are not
 * final and some start empty, so they can be reassigned at runtime.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.health.client.common.R;

public class BaseConstant {
    /**
     * Request limits: 20 is the cap, and 0 is the value that stands for no request id.
     */
    public static final int MAX_REQUEST_COUNT = 20;
    public static final int INVALID_REQUEST_ID = 0;

    /**
     * Upload status values are kept as the strings "1", "2" and "3", not ints, so they compare
     * with equals.
     */
    public static final String uploading = "1";
    public static final String upload_success = "2";
    public static final String upload_fail = "3";

    public static final int GET_FINISH = 0;


    /**
     * Avatar images are bounded to a 640 by 640 pixel box.
     */
    public final static int MAX_AVATAR_WIDTH = 640;
    public final static int MAX_AVATAR_HEIGHT = 640;

    /**
     * Distinct codes from 101 to 107, so a returned result can be matched to the screen that asked
     * for it.
     */
    public static final int REQUEST_CODE_SELECT_DATE = 101;
    public static final int REQUEST_CODE_EDIT_DIARY = 102;
    public static final int REQUEST_CODE_ADD_DIARY = 103;
    public static final int REQUEST_CODE_DIARY_DETAIL = 104;
    public static final int REQUEST_CODE_TO_STORE = 105;
    public static final int REQUEST_CODE_TO_SEARCH_SERVICE = 106;
    public static final int REQUEST_CODE_TO_USERINFO_ADD = 107;

    public static final int WORKSPACE_WORK = 1;
    public static final int WORKSPACE_DIARY = 2;

    /**
     * SimpleDateFormat patterns. HH is the 24-hour clock, so "HH:mm" gives two-digit hours from 00
     * to 23.
     */
    public static final String HOUR_MIN_TIME_FORMAT = "HH:mm";
    public static final String HOUR_MIN_TIME_FORMAT1 = "HH:mm:ss";
    public static final String DAY_TIME_FORMAT = "yyyy-MM-dd";
    public static final String DAY_TIME_FORMAT_POINT = "yyyy.MM.dd";
    public static final String DAY_POINT = "MM.dd";
    public static final String SERVICE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The embedded newline puts the year on one line and the two-digit month plus "月" on the next.
     */
    public static final String TABLE_TITLE_DATE = "yyyy\nMM月";
    public static final String DATA_TIME_FORMATTER_NOSEC = "yyyy.MM.dd HH:mm";
    /**
     * Same as SERVICE_TIME_FORMAT, with three digits of milliseconds added after a dot.
     */
    public static final String SERVICE_TIME_FORMAT1 = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Empty and non-final, so it can be set at runtime before use.
     */
    public static String SAVE_PATH = "";
    public static String SAVE_NAME = "";
    public static String APP_VERSION = "app_version";
    public static String SAVED_APP_VERSION = "saved_app_version";
    /**
     * Page addresses for the four task views, each edit or read-only and before or after. They are
     * non-final, so they can be changed at runtime.
     */
    public static String TYPE_TASK_AFTER_EDIT_URL = "http://test.app.example:9080/health-user/task/afterTask.html";
    public static String TYPE_TASK_BEFORE_READ_URL = "http://test.app.example:9080/health-user/task/beforeTaskReadonly.html";
    public static String TYPE_TASK_AFTER_READ_URL = "http://test.app.example:9080/health-user/task/afterTaskReadonly.html";
    public static String TYPE_TASK_BEFORE_EDIT_URL = "http://test.app.example:9080/health-user/task/beforeTask.html";
    public static String STORE_URL = "https://user.shop.example/health-user/index.html#/GoodsList";
    public static String INVITE_URL = "https://user.shop.example/health-user/friend/invite.html";
    public static String GOODS_DETAIL_URL = "https://user.shop.example/health-user/index.html#/GoodsDetail";
    public static String LOGOUT = "logout";
    /**
     * Processing query suffixes for a media URL. This one asks for the frame at time 0 as an
     * 800x600 jpg in fast mode.
     */
    public static String OSS_VIDEO_FRAME_FIRST = "?x-oss-process=video/snapshot,t_0,f_jpg,w_800,h_600,m_fast";
    /**
     * Crops from offset x 200, y 200. The next constant resizes to a width of 500.
     */
    public static String OSS_IMAGE_PROCESS_CROP = "?x-oss-process=image/crop,x_200,y_200";
    public static String OSS_IMAGE_PROCESS_RESIZE = "?x-oss-process=image/resize,w_500";
    /**
     * Media host heads in http and https forms. The constants after them are folder prefixes that
     * end in "/", so a file name can follow them directly.
     */
    public static String OSS_URL_HEAD = "http://media.example/";
    public static String OSS_URL_HEAD_HTTPS = "https://media.example/";
    public static String OSS_URL_PATIENT_PORTRAIT = "health/user/portrait/";
    public static String OSS_URL_DIARY_PHOTO = "health/album/photo/";
    public static String OSS_URL_DIARY_VIDEO = "health/album/video/";
    public static String OSS_URL_TASK_SUMMARY_PHOTO = "health/task/summarize/photo/";
    public static String OSS_URL_TASK_SUMMARY_VIDEO = "health/task/summarize/video/";

    /**
     * Load modes for list fetching: the first load, a pull-to-refresh, and loading more.
     */
    public static final int GET_FOR_FIRST = 1;
    public static final int GET_FOR_REFRESH = 2;
    public static final int GET_FOR_MORE = 3;
    public static final int VALUE_IM_SHOPPING = 1;

    public final static String BROADCAST_PAY_RESULT = "action.payResult";
    public final static String BROADCAST_UPLOAD = "action.upload";
    public static final String PATIENT_ID = "patient_id";
    public static final String CMD_VERSION_LOW = "cmd_version_low";
    //无效的token
    public static final String CMD_INVALID_TOKEN = "cmd_invalid_token";
    /**
     * Names of request headers for the version, the token and the timestamp.
     */
    public static final String REQUEST_HEAD_VERSIONCODE = "version";
    public static final String REQUEST_HEAD_TOKEN = "eslupnek";
    public static final String REQUEST_HEAD_TIMESTAMP = "timestamp";
    //统计
    public static String APPKEY_MTA = "";
    public static String APPID_WECHAT = "";
    //时间
    public static final String SYSTEM_PHOTO_TIME = "yyyy:MM:dd HH:mm:ss";
    /**
     * The literal separator that joins URLs in one string.
     */
    public static final String SEPARATOR_URL = "<![HM]>";
    /**
     * The same text with the square brackets escaped, so it can be passed as a regular expression,
     * for example to String.split. The plain form would be read as a character class.
     */
    public static final String SEPARATOR_URL_DECODE = "<!\\[HM\\]>";
    /**
     * Ends in "diaryId=", so a diary id is appended straight after it.
     */
    public static final String SHARE_LOCATION_DIARY = "https://share.app.example:7082/health/diary/share.html?diaryId=";
    public static final String SHARE_KEY = "<SHARE_KEY>";
    public static final int SHARE_IM = 1;
    //区分身份的标记
    public static final String KEY_DOCTOR_TASK_FLAG = "key_doctor_flag";
    /**
     * 订单类型
     */
    public static final int ORDER_PAY_WAY_ALI = 1;
    /**
     * Pay-way values: 1 and 2.
     */
    public static final int ORDER_PAY_WAY_WX = 2;
    public static final String EXTRA_WEBVIEW_URL = "web_url";

    /************************************
     * declare intent extra
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_SHOW_START_TIME = "show_start_time";
    public static final String EXTRA_IS_STOP_FLAG = "false";

    public static final String EXTRA_EDIT_FLAG = "edit_flag";
    public static final String EXTRA_ADD = "EXTRA_ADD";

    public static final String EXTRA_WEBVIEW_TYPE = "web_type";
    public static final String EXTRA_PRODUCT_INFO_SHARE = "product_info_share";
    public static final String EXTRA_REHAB_PACKAGE_INFO = "rehab_package_info";
    public static final String EXTRA_RISK_LIST = "risk_list";
    public static final String EXTRA_ADD_REHAB_PACKAGE_FLAG = "rehab_package_flag";
    public static final String EXTRA_TASK_INFO = "task_info";
    public static final String EXTRA_REHAB_PLAN = "rehab_plan";
    public static final String EXTRA_REHAB_SUMMARY = "rehab_summary";
    public static final String EXTRA_WORK_ID = "work_id";
    //im custom data中的key
    public static final String KEY_IM_CUSTOM_DATA = "custom_data";
    public static final String KEY_IM_CUSTOM_TYPE = "customizeMessageType";
    public static final String KEY_DOCTOR_NAME = "doctor_name";


    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_COUNT = "count";


    public static final String KEY_PRESCRIPTION_INFO = "prescription_info";
    /**
     * Ends in "_", so it acts as a key prefix with a suffix added after it.
     */
    public static final String KEY_PARAM_LIST = "param_list_";
    public static final String KEY_INPUT_CONTENT = "input_content";
    public static final String KEY_IS_READ = "isRead";
    public static final String KEY_CELL_DATA = "key_cell_data";
    public static final String EXTRA_WORK_INFO = "work_info";
    public static final String KEY_APPOINT_INFO_DATA = "appoint_info_data";
    public static final String KEY_APPOINT_ID = "appoint_id";
    public static final String KEY_DOCTOR_ID = "key_doctor_id";

    public static final String KEY_UPDATE_APPOINT = "key_update_appoint";
    public static final String KEY_MEMBER_APPOINT = "member_appoint";
    public static final String KEY_USER_INFO = "user_info";
    //user select
    public static final String KEY_SELECT_USER_ID = "select_user_id";
    public static final String KEY_SELECT_PATIENT_TYPE = "select_patient_type";
    public static final String KEY_SELECT_USER_NAME = "select_user_name";
    public static final String EXTRA_BOOKING_INFO = "booking_info";
    //toast
    protected static Toast mToast;
    /**
     * The Handler is bound to the main Looper when the class loads, so posted toasts always run on
     * the UI thread, whichever thread called.
     */
    protected static Handler mHandler = new Handler(Looper.getMainLooper());
    //预约
    public final static int APPOINT_NO = 0;
    public final static int APPOINT_DONE = 1;
    public final static int APPOINT_NOT = 2;
    public final static int APPOINT_NOT_OTHER = 3;
    public final static int OCCUPY_DONE = 4;


    /**
     * The single-argument forms default to Toast.LENGTH_SHORT.
     */
    public static void showTipInfo(Context cxt, String msg) {
        showTipInfo(cxt, msg, Toast.LENGTH_SHORT);
    }

    public static void showTipInfo(Context cxt, int msg) {
        showTipInfo(cxt, msg, Toast.LENGTH_SHORT);
    }

    public static void showTipInfo(Context cxt, String msg, int duration) {

        showMessage(cxt, msg, duration);
    }

    /**
     * The int form passes a string resource id through to Toast.makeText.
     */
    public static void showTipInfo(Context cxt, int msg, int duration) {
        showMessage(cxt, msg, duration);
    }

    /**
     * The Runnable is posted rather than run inline, so the Toast is built on the main thread.
     * Callers return before it shows.
     */
    private static void showMessage(final Context cxt, final String msg, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // Cancels the toast that is showing, so quick calls replace each other instead
                    // of queuing.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    // Uses the application context, so the stored Toast does not refer to the
                    // caller's Context.
                    mToast = Toast.makeText(cxt.getApplicationContext(), msg, duration);
                    mToast.show();
                } catch (Exception e) {
                }

            }
        });
    }

    private static void showMessage(final Context cxt, final int msg, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    // The same flow as the String form, with the text loaded from the resource id.
                    mToast = Toast.makeText(cxt.getApplicationContext(), msg, duration);
                    mToast.show();
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * 显示错误信息
     */
    public static String showError(Context context, Message message) {
        // Reads KEY_ERROR_CODE from the message's Bundle. If the key is missing, the code is null,
        // nothing is shown and "" is returned. The duration is Toast.LENGTH_LONG.
        String errorCode = message.getData().getString(KEY_ERROR_CODE, null);
        return showError(context, errorCode, Toast.LENGTH_LONG);
    }

    /**
     * Maps a server error code to a text and shows it. For example, "E31004" gives the
     * appointment-not-found text, which is shown and returned. A code not listed gives "".
     */
    public static String showError(Context context, String errorCode, int showDuring) {
        String errorMessage = "";
        // A null code skips the switch, because switching on a null String would throw
        // NullPointerException.
        if (errorCode != null) {
            switch (errorCode) {
                case "E00001":
                    // Only this code reads its text from resources. The others are literals.
                    errorMessage = context.getResources().getString(R.string.unknown_error);
                    break;
                case "E00005":
                    errorMessage = "用户信息已失效";
                    break;
                case "E00006":
                    errorMessage = "账号不存在";
                    break;
                case "E31003":
                    errorMessage = "不是连续工作时间";
                    break;
                case "E31004":
                    errorMessage = "预约不存在";
                    break;
                case "E31005":
                    errorMessage = "不能更换会员";
                    break;
                case "E31006":
                    errorMessage = "预约时间过期";
                    break;
                case "E31008":
                    errorMessage = "最大治疗量上限";
                    break;
                case "E31016":
                    errorMessage = "预约服务(医生无能力支持)";
                    break;
                case "E00008":
                    errorMessage = "预约只能修改一次!";
                    break;
                case "E00007":
                    errorMessage = "这个时间已被预约";

                    break;
                case "E31007":
                    errorMessage = "预约时间被占用";
                    break;
                case "E00010":
                    errorMessage = "验证码不正确！";
                    break;
                case "E31010":
                    errorMessage = "门诊会员只能预约一次住院预约，请不要重复预约";
                    break;
            }
        }
        // Shows nothing for null or unmapped codes, so callers can check the returned empty
        // string.
        if (!TextUtils.isEmpty(errorMessage)) {
            showMessage(context, errorMessage, showDuring);
        }
        return errorMessage;
    }

    /**
     * Permission request codes 101 and 102.
     */
    public static class Permission {
        public static final int WRITE_EXTERNAL_STORAGE = 101;
        public static final int CAMERA = 102;
    }

    public static class EditType {
        public static final int TYPE_NAME = 0;
    }

    /**
     * Client types 1 to 3.
     */
    public static final class APP_CLIENT_TYPE {
        public final static int APP_CLIENT_SPECIALIST = 1;
        public final static int APP_CLIENT_ASSISTANT = 2;
        public final static int APP_CLIENT_VIP_USER = 3;
    }

    /**
     * Brand name literals with their own casing. One is all lowercase and the rest are
     * capitalized.
     */
    public static class BRAND {
        public static final String BRAND_HUAWEI = "Huawei";
        public static final String BRAND_XIAOMI = "Xiaomi";
        public static final String BRAND_HONOR = "honor";
        public static final String BRAND_SAMSUNG = "Samsung";

    }

    /**
     * Web view types 0 to 5. Types 2 to 5 have the same names as the four task page address fields
     * above.
     */
    public static class WebType {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_STORE = 1;
        public static final int TYPE_TASK_BEFORE_EDIT = 2;
        public static final int TYPE_TASK_AFTER_EDIT = 3;
        public static final int TYPE_TASK_BEFORE_READ = 4;
        public static final int TYPE_TASK_AFTER_READ = 5;
    }

    /**
     * Store page types 1 to 6.
     */
    public static class WebStore {
        public static final int TYPE_LIST = 1;
        public static final int TYPE_DETAIL = 2;
        public static final int TYPE_ORDER_Confirm = 3;
        public static final int TYPE_ADDRESS_LIST = 4;
        public static final int TYPE_ADDRESS_EDIT = 5;
        public static final int TYPE_PURCHASE_NOTICE = 6;
    }

    /**
     * Holds the views of a load-more row. The fields are public and are filled in by the code that
     * inflates the row.
     */
    public static class MoreItemHolder {
        public View more;
        public View loading;
        public View progressBar;
        public View arrow;
    }

    public static class ShareType {
        /**
         * The app id and key start empty and are non-final. The two package names are Android
         * package identifiers.
         */
        public static String APPID_QQ = "";
        public static String APPKEY_QQ = "";
        public static String WECHAT_PACKAGE_NAME = "com.tencent.mm";
        public static String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
        public static String WECHAT_SHARE_RESULT = "wechat_share_result";
    }
}
