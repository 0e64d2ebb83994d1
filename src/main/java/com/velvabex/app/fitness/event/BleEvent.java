/*
 * Carries a Bluetooth state change as an event: a kind from EventType plus an optional Bundle of
 * extra data inherited from EventBase.
 */
package com.velvabex.app.fitness.event;

import android.os.Bundle;

/**
 * 此类描述的是:蓝牙状态Event
 *
 */
public class BleEvent extends EventBase {

    public EventType type;

    public enum EventType {
        conenctSuccess, disConnected, stopScan, startScan, refreshRssi, refreshPower, keyResponse, bleConnectionException, shutdown
    }


    public BleEvent(EventType type) {
        this.type = type;
    }
    public BleEvent(EventType type,Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

}
