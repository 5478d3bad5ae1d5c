/*
 * Checks through KeyguardManager whether the keyguard currently restricts input, which callers use
 * as a lock-screen test.
 */
package com.health.client.common.richtext;

import android.app.KeyguardManager;
import android.content.Context;

public class CommonUtil {

    /** True while the lock screen is shown. */
    public static boolean isLockScreen(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard.inKeyguardRestrictedInputMode();
    }
}
