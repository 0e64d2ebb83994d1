/*
 * Lazily created single access point to one named SharedPreferences file, reading strings and
 * booleans and writing them through one shared editor.
 */
package com.velvabex.app.fitness.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvabex.app.fitness.MyApplication;

/**
 * preferenceHelper
 */
public class PreferenceHelper {

    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;
    private static PreferenceHelper instance;

    private PreferenceHelper() {
        // MODE_MULTI_PROCESS asks Android to reload the file when another process has changed it.
        prefs = MyApplication.getInstance().getSharedPreferences("datang",
                Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();
    }

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            // Double check: the lock is taken only while the instance is still null.
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defValues) {
        return prefs.getString(key, defValues);
    }

    public void putBoolean(String key, boolean values) {
        editor.putBoolean(key, values);
        // commit writes to storage synchronously on the calling thread; its success result is not
        // passed back to callers.
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValues) {
        return prefs.getBoolean(key, defValues);
    }


}
