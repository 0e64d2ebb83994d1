/*
 * Shows one toast at a time at the bottom center of the screen, and each show cancels the previous
 * toast first. If customView is set, it is shown instead of the text.
 */
package com.velvabex.app.fitness.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velvabex.app.fitness.MyApplication;

/**
 * 此类描述的是: Toast 工具类
 */
public class ToastUtils {

    /**
     * 提示
     **/
    private static Toast toast;
    private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static int xOffset = 0;
    @SuppressLint("StaticFieldLeak")
    private static View customView;
    /**
     * 64 dp converted to pixels with rounding, e.g. density 3.0 gives 192. It is computed at class
     * load, so the application instance must already exist.
     */
    private static int yOffset = (int) (64 * MyApplication.getInstance().getResources().getDisplayMetrics().density + 0.5);

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }


    public static void showToast(final CharSequence text) {
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    private static void showToastWithDuration(CharSequence text, int duration) {
        // Cancelling first keeps successive messages from queuing behind each other.
        cancelToast();

        if (customView != null) {
            toast = new Toast(MyApplication.getInstance());
            toast.setView(customView);
            toast.setDuration(duration);
        } else {
            toast = Toast.makeText(MyApplication.getInstance(), text, duration);
        }

        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
