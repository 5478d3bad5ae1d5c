/*
 * Reads the display height and the platform's status and navigation bar dimensions from resources,
 * all in pixels.
 */
package com.health.rehabair.user.utils;

import android.content.Context;

/**
 * Screen and system bar sizes in pixels; a bar the system doesn't define is 0.
 */
public class ScreenUtils {

    public static int getStatusHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimension, so only a positive
        // id is looked up.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
