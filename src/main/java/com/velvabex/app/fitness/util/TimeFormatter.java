/*
 * Turns a millisecond duration into a minutes-and-seconds string, using a format that takes two
 * long arguments.
 */
package com.velvabex.app.fitness.util;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Minutes and seconds, both two digits. Minutes are not wrapped at 60, so 3600000 ms is 60:00.
     */
    public static final String FORMAT_MM_SS = "%02d:%02d";

    /**
     * Whole seconds only: 479992 ms gives 07:59.
     */
    public static String format(long millis, String format) {
        long seconds = millis / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, format, seconds / 60, seconds % 60);
    }
}
