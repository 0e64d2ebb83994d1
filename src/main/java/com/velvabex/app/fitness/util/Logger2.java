/*
 * Sends debug, info and error messages to Logcat. The one-argument forms use the fixed tag
 * "fitness", and debug only forwards to log.
 */
package com.velvabex.app.fitness.util;

import android.util.Log;

/**
 * Static logging shortcuts over android.util.Log. Values of any type are logged through
 * String.valueOf, so null prints as "null".
 */
public class Logger2 {

    private static final String tag = "fitness";

    public static void log(Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The tag parameter hides the static field, so this logs under the caller's tag.
     */
    public static void log(String tag, Object value) {
        Log.d(tag, String.valueOf(value));
    }

    public static void logError(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        log(msg);
    }

    public static void debug(String tag, Object value) {
        log(tag, value);
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
