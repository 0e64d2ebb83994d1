/*
 * Android service that creates a single BleConnectionManager in onCreate and returns it from
 * onBind, so bound clients receive the manager itself as their IBinder. The other lifecycle
 * callbacks only log and defer to Service.
 */
package com.velvabex.app.fitness.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velvabex.app.fitness.util.Logger2;

public class BleService extends Service {
    private static final String tag = "BleService";
    private BleConnectionManager bleManager = null;

    /**
     * 初始化连接器客户端 BleConnectionManager
     */
    private void initBleManager() {
        // The lock and null check keep one manager for the service's lifetime, built with the
        // application context rather than the service.
        synchronized (this) {
            if (bleManager == null) {
                bleManager = new BleConnectionManager(getApplication());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.log(tag, "执行=onBind");
        return bleManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.log(tag, "执行=onCreate");
        initBleManager();
    }

    @Override
    public void onDestroy() {
        Logger2.log(tag, "执行=onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.log(tag, "执行=onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.log(tag, "执行=onUnbind");
        return super.onUnbind(intent);
    }

}
