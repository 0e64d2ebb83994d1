/*
 * Keeps the running application in a static field once onCreate runs, so other code can reach it,
 * and installs a global RxJava error handler that logs each undelivered error's message at debug
 * level instead of using RxJava's default handling.
 */
package com.velvabex.app.fitness;

import android.app.Application;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import com.velvabex.app.fitness.util.LoggerProvider;

/**
 * @desc 应用上下文
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate has run, so getInstance returns null before that.
     */
    private static MyApplication instance;
    public static MyApplication getInstance() {
        return instance;
    }

    private void initErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Only the message is logged, not the stack trace; a throwable with a null message
                // logs as "handlenull".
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
