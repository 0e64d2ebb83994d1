package com.velvabex.app.fitness;

import android.app.Application;

import b.a.d.e;
import b.a.h.a_2;

import com.velvabex.app.fitness.util.LoggerProvider;

/**
 * @desc 应用上下文
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    public static MyApplication getInstance() {
        return instance;
    }

    private void initErrorHandler() {
        a_2.a(new e<Throwable>() {
            @Override
            public void b(Throwable throwable) {
                // A null message is logged as "handlenull".
                LoggerProvider.getInstance().debug("handle" + throwable.getMessage());
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initErrorHandler();
    }
}
