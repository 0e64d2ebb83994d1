/*
 * A mutable holder for one BLE peripheral. It keeps the RxBleDevice, its address, name, signal
 * strength, a connection observable, connected and ready flags, and the Rx subscriptions tied to
 * the device. It has only plain accessors: nothing here opens a connection, disposes
 * subscriptions, or keeps the fields consistent with one another, so callers own all of that.
 */
package com.velvabex.app.fitness.bean;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DeviceInfo {

    /**
     * bluetooth device.
     */
    private RxBleDevice device;

    /**
     * bluetooth device address.
     */
    private String address;

    private String name;

    private int rssi;

    /**
     * Holds the observable that yields the RxBleConnection, kept so several subscribers can reuse
     * one connection stream.
     */
    private Observable<RxBleConnection> connection;

    private boolean connected;

    /**
     * Kept apart from the subscriptions composite, so disposing one does not affect the other.
     */
    private Disposable stateSubscription;

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Starts as a fresh default instance, so getSubscriptions is non-null unless
     * setSubscriptions(null) is called.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Replaces the composite outright; this setter does not dispose the previous one.
     */
    public void setSubscriptions(CompositeDisposable subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setStateSubscription(Disposable stateSubscription) {
        this.stateSubscription = stateSubscription;
    }

    public void setConnection(Observable<RxBleConnection> connection) {
        this.connection = connection;
    }

    public void setDevice(RxBleDevice device) {
        this.device = device;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * ready and connected are independent flags; neither setter changes the other, and ready
     * starts false.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
    public boolean isReady() {
        return ready;
    }

    public Disposable getStateSubscription() {
        return stateSubscription;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Only stores the flag; it does not check the connection observable or the device state.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public CompositeDisposable getSubscriptions() {
        return subscriptions;
    }

    public Observable<RxBleConnection> getConnection() {
        return connection;
    }

    public boolean isConnected() {
        return connected;
    }

    public RxBleDevice getDevice() {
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

    private boolean ready ;
}
