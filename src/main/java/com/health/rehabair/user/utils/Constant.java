package com.health.rehabair.user.utils;

import com.health.client.common.utils.BaseConstant;

/**
 * The app's constants: the common ones, plus the server address that Config sets.
 */
public class Constant extends BaseConstant {

    public static String HOST_IP = "";

    public static String APPID_XIAOMI = "XIAOMI_APP_ID_PLACEHOLDER";
    public static String APPKEY_XIAOMI = "XIAOMI_APP_KEY_PLACEHOLDER";
}
