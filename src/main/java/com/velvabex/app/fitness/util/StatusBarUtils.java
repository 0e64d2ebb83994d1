/*
 * Colors the status bar of an activity. On Android 5.0 and later the window draws the color
 * itself. On 4.4 the status bar is made translucent, a colored StatusBarView of status-bar height
 * sits behind it, and the content root is padded to stay clear. Below 4.4 nothing changes, and
 * blendColor darkens the color by the given alpha before it is applied.
 */
package com.velvabex.app.fitness.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarUtils {

    /**
     * 将颜色和透明度混合
     * @param color:颜色
     * @param alpha：透明度
     */
    private static int blendColor(int color, int alpha) {
        // Each channel is scaled by 1 - alpha/255 and rounded, and alpha is forced opaque; e.g.
        // 0x3366CC with alpha 51 gives 0xFF2952A3. Alpha 0 keeps the color.
        float ratio = 1.0F - alpha / 255.0F;
        double r = (color >> 16 & 0xFF) * ratio;
        double g = (color >> 8 & 0xFF) * ratio;
        double b = (color & 0xFF) * ratio;
        return (int) (b + 0.5) | ((int) (r + 0.5) << 16 | 0xFF000000 | (int) (g + 0.5) << 8);
    }

    /**
     * 获取status高度
     * @param context
     */
    private static int getStatusBarHeight(Context context){
        int result = 0;
        // Reads the platform's own status_bar_height dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * 让内容根布局适配系统窗口
     * @param activity
     */
    private static void applyWindowInsets(Activity activity) {
        ViewGroup contentView = (ViewGroup)activity.findViewById(android.R.id.content);
        // Expects setContentView to have run, so the content frame has a first child;
        // fitsSystemWindows pads it below the translucent status bar.
        ViewGroup root = (ViewGroup) contentView.getChildAt(0);
        root.setFitsSystemWindows(true);
        root.setClipToPadding(true);
    }

    /**
     * set status color
     * @param activity
     * @param color
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Alpha 0 passes the color through unblended.
        applyStatusBarColor(activity, color, 0);
    }

    public static void applyStatusBarColor(Activity activity, int color, int alpha) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0及以上
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColor(color,alpha));
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)//4.4
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
            int statusBarViewIndex = decorView.getChildCount() - 1;
            // Reuses a StatusBarView already added as the last decor child, so repeated calls
            // recolor it instead of stacking views.
            if(statusBarViewIndex >= 0 && decorView.getChildAt(statusBarViewIndex) instanceof StatusBarView)
                decorView.getChildAt(statusBarViewIndex).setBackgroundColor(blendColor(color,alpha));
            else
            {
                StatusBarView statusBarView = createStatusBarView(activity,color,alpha);
                decorView.addView(statusBarView);
            }
            applyWindowInsets(activity);
        }
    }

    private static StatusBarView createStatusBarView(Activity activity,int color,int alpha){
        StatusBarView statusBarView = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColor(color,alpha));
        return statusBarView;
    }

}
