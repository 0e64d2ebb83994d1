/*
 * Extends the Bluetooth startup flow with a bound BleService. The first time onBluetoothEnabled
 * runs, it starts and binds the service through a ServiceManager that reports back to this
 * activity. When the binder arrives, it is cast to BleConnectionManager and its client is reset.
 * Later enable events call restart on that bound manager instead, and onDestroy unbinds.
 */
package com.velvabex.app.fitness.base;

import android.content.ComponentName;
import android.os.IBinder;

import com.velvabex.app.fitness.service.BleConnectionManager;
import com.velvabex.app.fitness.service.BleService;
import com.velvabex.app.fitness.util.ServiceManager;

public abstract class BleServiceActivity extends BaseBluetoothActivity implements ServiceManager.ServiceListener {

    protected BleConnectionManager bleService;
    protected ServiceManager bleConnection;

    @Override
    public void onServiceDisconnected2(ComponentName name) {

    }

    @Override
    public void onServiceConnected2(IBinder service) {
        // The cast relies on BleService returning a BleConnectionManager as its binder.
        this.bleService = (BleConnectionManager) service;
        if (bleService != null) {
            bleService.resetClient();
        }
    }

    @Override
    public void onBluetoothEnabled() {
        // bleService stays null until onServiceConnected2 delivers the binder, so the first enable
        // creates the ServiceManager and starts the service before binding it.
        if (bleService == null) {
            bleConnection = new ServiceManager(this);
            bleConnection.setListener(this);
            bleConnection.startService(BleService.class);
            bleConnection.bindService(BleService.class);
        } else {
            bleService.restart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bleConnection is still null if Bluetooth was never enabled while this activity lived, so
        // there is nothing to unbind.
        if (bleConnection != null) {
            bleConnection.unbind();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

}
