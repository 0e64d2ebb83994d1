/*
 * Writes messages to Logcat at error priority, prefixed with the calling thread id and the source
 * file and line. debug forwards to error only while enabled is set; error itself checks only that
 * level is at or below Log.ERROR.
 */
package com.velvabex.app.fitness.util;

import android.util.Log;

public class Logger {

    /**
     * Static, so level and enabled apply to every Logger.
     */
    public static int level = Log.VERBOSE;
    public static boolean enabled = true;

    private String tag = "CommonLog";

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void debug(Object message) {
        if (enabled) {
            this.error(message);
        }

    }

    public void error(Object message) {
        if (level <= Log.ERROR) {
            String location = this.callerLocation();
            if (location == null) {
                Log.e(this.tag, message.toString());
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(location);
                builder.append(" - ");
                builder.append(message);
                Log.e(this.tag, builder.toString());
            }
        }

    }

    private String callerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int count;
        if (stackTrace == null) {
            return null;
        } else {
            count = stackTrace.length;

            // Walks from the top of the stack and returns the first frame that is not native, not
            // in Thread and not in this logger class, which skips the stack-capture frames and the
            // logger's own methods, giving e.g. "[1: Foo.java:42]".
            for(int i = 0; i < count; ++i) {
                StackTraceElement element = stackTrace[i];
                if (!element.isNativeMethod() && !element.getClassName().equals(Thread.class.getName()) && !element.getClassName().equals(this.getClass().getName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    builder.append(Thread.currentThread().getId());
                    builder.append(": ");
                    builder.append(element.getFileName());
                    builder.append(":");
                    builder.append(element.getLineNumber());
                    builder.append("]");
                    return builder.toString();
                }
            }

            return null;
        }
    }
}
