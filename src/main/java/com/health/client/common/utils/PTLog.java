/*
 * Gates Android logging by the bitmask in Utils.LOG_LEVEL: each level method writes only when its
 * own bit is set. When the TRACE_INFO bit is also set, the message gets the caller's class,
 * method, file and line appended. For example, a mask of 0x1014 enables error and info output with
 * caller locations, while warn, debug and verbose stay silent.
 */
package com.health.client.common.utils;

import android.util.Log;

public class PTLog {
    /**
     * Each level is a distinct bit, so levels are switched on individually in the mask rather than
     * by a severity threshold.
     */
    private static final int VERBOSE    = 0x1;
    private static final int DEBUG      = 0x2;
    private static final int INFO       = 0x4;
    private static final int WARN       = 0x8;
    private static final int ERROR      = 0x10;
    private static final int TRACE_INFO = 0x1000;


    public static void e(String tag, String msg) {
        if ((Utils.LOG_LEVEL & ERROR) == ERROR ) {
            if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO ) {
                Log.e(tag, msg + getTraceInfo());
            } else {
                Log.e(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if ((Utils.LOG_LEVEL & INFO) == INFO ) {
            if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO ) {
                Log.i(tag, msg + getTraceInfo());
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        // Debug output needs both Utils.isDebug() and the DEBUG bit.
        if (!Utils.isDebug()) {
            return;
        }

        if ((Utils.LOG_LEVEL & DEBUG) == DEBUG ) {
            if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO ) {
                Log.d(tag, msg + getTraceInfo());
            } else {
                Log.d(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if ((Utils.LOG_LEVEL & WARN) == WARN ) {
            if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO ) {
                Log.w(tag, msg + getTraceInfo());
            } else {
                Log.w(tag, msg);
            }
        }
    }

    public static void v(String tag, String msg) {
        if ((Utils.LOG_LEVEL & VERBOSE) == VERBOSE ) {
            if ((Utils.LOG_LEVEL & TRACE_INFO) == TRACE_INFO ) {
                Log.v(tag, msg + getTraceInfo());
            } else {
                Log.v(tag, msg);
            }
        }
    }

    public static String getTraceInfo(){
        StringBuffer sb = new StringBuffer();

        StackTraceElement[] stacks = new Throwable().getStackTrace();
        // Frame 0 is getTraceInfo itself and frame 1 is the level method such as e(), so frame 2
        // is the code that called the logger. Calling getTraceInfo directly reports that caller's
        // caller instead.
        int stackOffset = 2;
        // Returns an empty suffix when the stack has no frame 2.
        if(stacks.length <= stackOffset ){
            return "";
        }
        sb.append("   {at ");
        sb.append(stacks[stackOffset].getClassName()).append(".");
        sb.append(stacks[stackOffset].getMethodName());

        sb.append("(").append(stacks[stackOffset].getFileName()).append(":");
        sb.append(stacks[stackOffset].getLineNumber()).append(")").append("}");

        return sb.toString();
    }
}
