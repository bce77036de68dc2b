/*
 * Writes info and debug messages through android.util.Log only while enabled is true; d is another
 * name for debug.
 */
package com.gl.v100;

import android.util.Log;

/** 日志（CustomLog 也走这里） */
public class Logger {
    public static boolean enabled = true;

    public static void log(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }
}
