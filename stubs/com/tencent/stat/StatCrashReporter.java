// Stand-in for Tencent MTA statistics' crash reporter, written from the app's calls: it only keeps
// the switch; no handler is installed and nothing is reported.
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {

    private static StatCrashReporter sInstance;
    private boolean mJavaCrashHandlerStatus;

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (sInstance == null) {
            sInstance = new StatCrashReporter();
        }
        return sInstance;
    }

    public void setJavaCrashHandlerStatus(boolean status) {
        mJavaCrashHandlerStatus = status;
    }
}
