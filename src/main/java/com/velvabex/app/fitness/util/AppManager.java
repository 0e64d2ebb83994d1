/*
 * Keeps a static list of live activities so the whole app can be closed from anywhere. Activities
 * register and unregister through addActivity and removeActivity, and exitApp finishes them all
 * before ending the process.
 */
package com.velvabex.app.fitness.util;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity stack: activities add themselves on create and remove themselves on destroy.
 */
public class AppManager {

    /**
     * Holds strong references until removeActivity is called. Duplicates are allowed, and remove
     * drops only the first match.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity on the stack. Works on a copy, because finishing may remove entries.
     */
    public static void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing after the loop also drops entries whose own removeActivity has not yet run.
        activities.clear();
    }

    /**
     * Ends the whole app: every activity finished, then the process ended.
     */
    public static void exitApp() {
        finishAllActivities();
        Process.killProcess(Process.myPid());
    }
}
