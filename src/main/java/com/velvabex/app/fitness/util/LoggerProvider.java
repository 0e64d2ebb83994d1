/*
 * Hands out one shared Logger, resetting its tag on every call so earlier tag changes are
 * overwritten.
 */
package com.velvabex.app.fitness.util;

public class LoggerProvider {
    private static Logger instance;
    public static Logger getInstance()
    {
        if (instance == null)
        {
            instance = new Logger();
        }

        instance.setTag("sample_tag");

        return instance;
    }
}
