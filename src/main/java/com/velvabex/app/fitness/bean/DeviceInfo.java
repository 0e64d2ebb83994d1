package com.velvabex.app.fitness.bean;

import b.a.k;

import com.b.a.ah;

/**
 * Mutable record for one Bluetooth device. The setters do no validation or synchronization.
 */
public class DeviceInfo {

    /**
     * bluetooth device.
     */
    private ah device;

    /**
     * bluetooth device address.
     */
    private String address;

    private String name;

    /**
     * Stays 0 until setRssi is called.
     */
    private int rssi;

    private k callback;

    private boolean connected;

    private b.a.b.c characteristic;

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Starts as a fresh default instance, so getConfig is non-null unless setConfig(null) is
     * called.
     */
    private b.a.b.b_2 config = new b.a.b.b_2();

    public void setConfig(b.a.b.b_2 config) {
        this.config = config;
    }

    public void setCharacteristic(b.a.b.c characteristic) {
        this.characteristic = characteristic;
    }

    public void setCallback(k callback) {
        this.callback = callback;
    }

    public void setDevice(ah device) {
        this.device = device;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
    public boolean isReady() {
        return ready;
    }

    public b.a.b.c getCharacteristic() {
        return characteristic;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public b.a.b.b_2 getConfig() {
        return config;
    }

    public k getCallback() {
        return callback;
    }

    public boolean isConnected() {
        return connected;
    }

    public ah getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Independent of connected. Both start false and are set separately, so a connected device is
     * not necessarily ready.
     */
    private boolean ready ;
}
