/*
 * Serializes a list to JSON with the app's Gson and stores it under a key in the private
 * "share_data" preferences file.
 */
package com.health.client.common.utils;

import android.content.Context;

import java.util.List;

/**
 * Lists kept in shared preferences as Gson JSON.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    public static void putListData(Context context, String key, List<?> list) {
        // commit writes at once and replaces any earlier value under the key.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, GsonUtil.createGson().toJson(list)).commit();
    }
}
