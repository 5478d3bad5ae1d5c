package com.health.rehabair.user.utils;

import com.health.client.common.utils.BaseConstant;

/**
 * The app's constants: the common ones, plus the server address that Config sets.
 */
public class Constant extends BaseConstant {

    public static String HOST_IP = "";
}
