/*
 * Converts density-independent pixels to pixels through Utils.dp2px, rounded to the nearest pixel.
 */
package com.health.client.common.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return Utils.dp2px(dp, context);
    }
}
