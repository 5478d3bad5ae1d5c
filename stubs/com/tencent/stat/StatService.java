// Stand-in for Tencent MTA statistics' StatService, written from the app's calls: start only
// checks the app key; nothing is collected or sent.
package com.tencent.stat;

import android.content.Context;
import android.text.TextUtils;

public class StatService {

    public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (TextUtils.isEmpty(appKey)) {
            throw new MtaSDkException("empty app key");
        }
        return true;
    }
}
