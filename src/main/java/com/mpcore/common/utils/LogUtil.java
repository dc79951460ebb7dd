/*
 * Sends each message to android.util.Log at verbose, debug, info or error level under the caller's
 * tag.
 */
package com.mpcore.common.utils;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log.
 */
public final class LogUtil {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so a null message still gets
        // logged.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
