/*
 * Starts another screen from an activity with a plain explicit Intent that carries no extras or
 * flags.
 */
package com.velvabex.app.fitness.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    /**
     * Activity跳转
     * @param from:当前页面
     * @param to:目标页面
     */
    public static void startActivity(Activity from, Class<?> to) {
        Intent intent = new Intent(from, to);
        from.startActivity(intent);
    }
}
