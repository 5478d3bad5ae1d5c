/*
 * Status codes shared by the download engine and its listeners: 0 means success, positive values
 * are errors grouped by hundreds, and negative values mark outcomes such as cancellation, a cached
 * file or a decode failure.
 */
package com.health.client.common.engine;

public class ErrorCode {
    public static final int OK = 0;

    /**
     * Same value as OK, so isOK(NONE) is true.
     */
    public static final int NONE = 0; 
    
    public static final int ERROR_BASE = 100;

    // error
    public static final int UNKNOWN_ERROR = ERROR_BASE;

    public static final int SYSTEM_ERROR = ERROR_BASE + 1;

    public static final int INVALID_PARAMETER = ERROR_BASE + 2;

    public static final int AUDIO_FILE_NO_EXIST = ERROR_BASE + 3;

    public static final int OUT_OF_MEMORY = ERROR_BASE + 4;

    public static final int RESIZE_FILE_FAILED = ERROR_BASE + 6;

    public static final int FILE_UPLOAD_FAILED = ERROR_BASE + 7;
    
    public static final int ACTIVITY_CREATING = ERROR_BASE + 8;
    
    public static final int FILE_NOT_FIND = ERROR_BASE + 9;

    /**
     * Declared out of order; its value 105 sits between OUT_OF_MEMORY (104) and RESIZE_FILE_FAILED
     * (106).
     */
    public static final int FILE_IS_UPLOADING = ERROR_BASE + 5;
    
    public static final int NETWORK_ERROR = 200;

    public static final int NETWORK_TIMEOUT = 201;
    
    public static final int SERVER_EXCEPTION = 202;

    // sns error
    public static final int SNS_ERROR = 300;

    public static final int SNS_LOGIN_TO_SINA_ERROR = SNS_ERROR + 1;

    public static final int SNS_LOGIN_TO_SINA_CANCEL = SNS_ERROR + 2;

    public static final int SNS_SHARE_TO_SINA_ERROR = SNS_ERROR + 3;

    /**
     * File is cached and no need download
     */
    public static final int CACHED = -2;

    /**
     * To cancel the current request
     */
    public static final int CANCELLED = -1;
    /**
     * 图片解码错误
     */
    public static final int DECODE_ERROR = -3;

    public static boolean isOK(int code) {
        return (OK == code);
    }

    /**
     * Only positive codes count, so CANCELLED (-1), CACHED (-2) and DECODE_ERROR (-3) are neither
     * OK nor errors.
     */
    public static boolean isError(int code) {
        return (code > OK);
    }

}
