/*
 * Scans for BLE devices whose advertising data carries a given marker, connects to one, and turns
 * its notifications and reads into EventBus events, using RxAndroidBle as the transport. Scan
 * results fill the devices map keyed by MAC address. startScanning connects to the strongest
 * signal after five seconds, while reconnectToAddress waits for one known address.
 * connectToAddress opens a shared connection, installs a state listener and subscribes to the read
 * and notify characteristics, and writeData reuses that stored connection. On a disconnect the
 * listener rescans for the address saved in preferences. createClient must run before any scan or
 * connect, since those read rxClient.
 */
package com.velvabex.app.fitness.service;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.jakewharton.rx.ReplayingShare;
import com.polidea.rxandroidble2.LogConstants;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.velvabex.app.fitness.bean.DeviceInfo;
import com.velvabex.app.fitness.bean.Frame;
import com.velvabex.app.fitness.bean.Packet;
import com.velvabex.app.fitness.event.BleEvent;
import com.velvabex.app.fitness.protocol.BleUuids;
import com.velvabex.app.fitness.protocol.CommandResponse;
import com.velvabex.app.fitness.protocol.ControlCommand;
import com.velvabex.app.fitness.util.ByteUtils;
import com.velvabex.app.fitness.util.LoggerProvider;
import com.velvabex.app.fitness.util.Logger2;
import com.velvabex.app.fitness.util.PreferenceHelper;
import com.velvabex.app.fitness.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Extends Binder so a bound service can return this object itself to clients in the same process,
 * which then call its public methods directly.
 */
public class BleConnectionManager extends Binder {

    private final Context context;
    private RxBleClient rxClient;
    /**
     * Devices seen by a scan, keyed by MAC address; connectToAddress only connects to addresses
     * present here, so a scan has to find a device first.
     */
    private HashMap<String, DeviceInfo> devices;
    /**
     * Both scanForDevices and reconnectToAddress store their scan here, so stopScan ends whichever
     * one is running.
     */
    private Disposable scanSubscription;
    /**
     * The five-second timer from startScanning; disposing it in stopScan also cancels the
     * automatic connect the timer would run.
     */
    private Disposable timeoutSubscription;
    /**
     * Address of the device being connected or already connected; writeData, getCurrentDevice and
     * disconnect look the device up by it.
     */
    private String currentMac;
    /**
     * Set by startScanning and cleared by stopScan, by the timer or by a scan error; while it is
     * true, further startScanning calls return at once.
     */
    boolean scanning;
    private DeviceInfo currentDevice;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Updated by the state listener and by setConnected; the timer in startScanning only
     * auto-connects while this is false.
     */
    private boolean connected = false;

    public BleConnectionManager(Context context) {
        this.context = context;
        devices = new HashMap<>();
        scanning = false;
    }

    /**
     * 清除当前蓝牙连接器的数据
     */
    private void disposeDevice(DeviceInfo device) {
        // Null is ignored. Otherwise the device is marked disconnected, and the subscriptions
        // made in connectToAddress are disposed and replaced by an empty set. The device
        // handle is cleared, so the next connect looks it up again from rxClient.
        if (device == null) {
            return;
        }

        device.setConnected(false);
        device.getSubscriptions().dispose();

        device.setSubscriptions(new CompositeDisposable());
        device.setDevice(null);
    }

    /**
     * Reports the device's link state. CONNECTED marks the device connected and posts
     * conenctSuccess, and DISCONNECTED tears the device down and schedules a reconnect. The
     * listener drops itself on disconnect or error, so the next connectToAddress installs a fresh
     * one.
     */
    private void monitorConnectionState(final DeviceInfo device, RxBleDevice rxDevice) {
        // The state listener is installed only when the device has none, or when the stored one
        // is disposed. A repeated connect keeps the existing listener.
        if (device.getStateSubscription() == null || device.getStateSubscription().isDisposed()) {
            device.setStateSubscription(rxDevice.observeConnectionStateChanges()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxBleConnectionState>() {
                @Override
                public void accept(RxBleConnectionState connectionState) {
                    switch (connectionState) {
                        case CONNECTED:
                            connected = true;
                            device.setConnected(true);
                            currentMac = device.getAddress();
                            Logger2.log("rxble=", "监听_连接成功");
                            Bundle bundle = new Bundle();
                            // isReady is true only when the connect came from reconnectToAddress,
                            // which passes ready=true; the timer's automatic pick passes false.
                            bundle.putBoolean("isReconnect", device.isReady());
                            EventBus.getDefault().post(new BleEvent(BleEvent.EventType.conenctSuccess, bundle));

                            break;
                        case DISCONNECTED:
                            connected = false;
                            Logger2.log("rxble=", "监听_断开连接");
                            disposeDevice(device);
                            EventBus.getDefault().post(new BleEvent(BleEvent.EventType.disConnected));
                            // The listener disposes itself here, so the null-or-disposed check in
                            // monitorConnectionState lets the next connect install a new one.
                            if (null != device.getStateSubscription() && !device.getStateSubscription().isDisposed()) {
                                device.getStateSubscription().dispose();
                                device.setStateSubscription(null);
                            }

                            // 如果记录的地址不为空，则延迟1秒后重新扫描连接
                            final String address = PreferenceHelper.getInstance().getString("keyCurrentConnectAddress", "");
                            if (!TextUtils.isEmpty(address)) {
                                Logger2.log("rxble=重新连接11=="+address);
                                // A running scan is ended first, because reconnectToAddress stores
                                // its own scan in the same field. The address was saved by
                                // connectToAddress, and disconnect does not remove it.
                                stopScan();

                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        reconnectToAddress(address);
                                    }
                                }, 1 * 1000);
                            }

                            break;
                        default:
                            break;
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    Logger2.log("rxble=", "监听_连接错误" + throwable);
                    // On a listener error the device is torn down as on a disconnect, but no event
                    // is posted and no reconnect is scheduled.
                    disposeDevice(device);
                    // 关闭订阅
                    device.getStateSubscription().dispose();
                    device.setStateSubscription(null);
                }
            }));
        }
    }

    /**
     * Connects only to an address already in devices; an empty map or an unknown address returns
     * without doing anything. A cached RxBleDevice is reused, and after disposeDevice has cleared
     * it the handle is fetched again from rxClient by address.
     */
    private void connectToAddress(final String address, boolean ready) {
        if (null == devices || devices.isEmpty()) {
            return;
        }

        final DeviceInfo device = devices.get(address);

        if (device == null) {
            return;
        }
        // currentMac is set before the link is up, so writeData already targets this device but
        // skips it until the state listener marks it connected.
        currentMac = address;

        RxBleDevice rxDevice = device.getDevice();

        if (rxDevice == null) {
            rxDevice = rxClient.getBleDevice(device.getAddress());
            if (rxDevice == null) {
                return;
            }
            device.setDevice(rxDevice);
        }

        device.setReady(ready);
        // Saved so that a later DISCONNECTED can rescan for this same address after one second.
        PreferenceHelper.getInstance().putString("keyCurrentConnectAddress", currentMac);
        Logger2.log("rxble=", "开始连接: " + device.getAddress());

        monitorConnectionState(device, rxDevice);

        // autoConnect is false, so the library makes a direct connection attempt. ReplayingShare
        // lets writeData subscribe to the stored observable later and receive the last
        // RxBleConnection from the one shared link, rather than opening a second one.
        Observable<RxBleConnection> connectionObservable = rxDevice.establishConnection(false)
                .compose(ReplayingShare.<RxBleConnection>instance());
        device.setConnection(connectionObservable);
        LoggerProvider.getInstance().debug("provider__:" + rxDevice + "   " + connectionObservable);
        connectionObservable.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable subscription) {
                // Added to the device's subscriptions, which disposeDevice replaces when the device
                // disconnects.
                device.getSubscriptions().add(subscription);
            }
        }).subscribe(new Consumer<RxBleConnection>() {
            @Override
            public void accept(RxBleConnection rxBleConnection) {
                Logger2.log("rxble=", "连接执行成功");

                // 开启阅读UUID
                rxBleConnection.setupNotification(BleUuids.readCharacteristic)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable subscription) {
                                device.getSubscriptions().add(subscription);
                            }
                        }).subscribe(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> powerNotifications) {

                        powerNotifications.subscribe(new Consumer<byte[]>() {
                            @Override
                            public void accept(byte[] bytes) {
                                Logger2.log("rxble=UUID_FFF1=电量", ByteUtils.bytesToHex(bytes));
                                Bundle bundle = new Bundle();
                                bundle.putByte("keyRefreshPower", bytes[0]);
                                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.refreshPower, bundle));

                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger2.logError("rxble=UUID_FFF2=电量获取异常", throwable.toString());
                    }
                });

                // A single read of the same characteristic posts the current value at once,
                // without waiting for the first notification.
                rxBleConnection.readCharacteristic(BleUuids.readCharacteristic).subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {

                        Logger2.log("rxble=UUID_FFF1=电量", ByteUtils.bytesToHex(bytes));

                        Bundle bundle = new Bundle();
                        bundle.putByte("keyRefreshPower", bytes[0]);
                        EventBus.getDefault().post(new BleEvent(BleEvent.EventType.refreshPower, bundle));

                    }
                });

                // Each notification on notifyCharacteristic is parsed by
                // ControlCommand.parseResponse, and the result is posted as a keyResponse event.
                rxBleConnection.setupNotification(BleUuids.notifyCharacteristic)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable subscription) {
                                device.getSubscriptions().add(subscription);
                            }
                        }).subscribe(new Consumer<Observable<byte[]>>() {
                    @Override
                    public void accept(Observable<byte[]> replyNotifications) {

                        replyNotifications.subscribe(new Consumer<byte[]>() {
                            @Override
                            public void accept(byte[] bytes) {
                                Logger2.log("rxble=UUID_FFF3=探头数据反馈=", ByteUtils.bytesToHex(bytes));
                                CommandResponse response = ControlCommand.parseResponse(bytes);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("keyResponse", response);
                                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.keyResponse, bundle));
                            }
                        });

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger2.logError("rxble=UUID_FFF3异常信息打印:", throwable.toString());
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger2.logError("rxble=", "连接执行错误" + throwable);
            }
        });
    }

    /**
     * Accepts a scan record only if one of its parsed frames prints with "0xFF" and, after the
     * text is split on "->", the part after the arrow has exactly 52 characters and more than 26
     * once trimmed. The last 26 characters of the trimmed part go through
     * StringUtils.hexWordsToString and are compared to beaconFilter, ignoring case. For example, a
     * 52-character part with no surrounding spaces yields the substring from index 26 to 52.
     * Returns false when no frame matches.
     */
    private boolean matchesBeaconFilter(byte[] scanRecord, String beaconFilter) {
        Packet packet = new Packet(scanRecord);
        List<Frame> frames = packet.frames;
        for (int i = 0; i < frames.size(); i++) {
            String strFrame = frames.get(i).toString();

            if (strFrame.contains("0xFF")) {
                String[] arr = strFrame.split("->");
                LoggerProvider.getInstance().debug("filterBlueboothDevice:" + arr[1] + "  " + arr[1].length());
                if ((arr[1].trim().length() > 26) && (arr[1].length() == 52)) {
                    String beaconItemMS = StringUtils.hexWordsToString(arr[1].trim().substring(arr[1].trim().length() - 26, arr[1].trim().length()));
                    LoggerProvider.getInstance().debug("beaconItemMbeaconItemMS3:" + beaconItemMS);
                    if (beaconItemMS.equalsIgnoreCase(beaconFilter)) {
                        return true;
                    }
                }
            }

        }
        return false;

    }

    private void scanForDevices() {

        Logger2.log("rxble=开始扫描");
        // The whole map is kept only while the device under currentMac is still connected;
        // otherwise it is emptied, so the new scan lists only devices seen now.
        if (devices != null && devices.size() > 0 && (TextUtils.isEmpty(currentMac)
                || devices.get(currentMac) == null || !devices.get(currentMac).isConnected())) {
            devices.clear();
        }

        // A relink scan still running is ended first, since this one takes its place.
        if (scanSubscription != null && !scanSubscription.isDisposed()) {
            scanSubscription.dispose();
        }
        scanSubscription = rxClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .build(),
                new ScanFilter.Builder()
                        .build()).subscribe(new Consumer<ScanResult>() {
            @Override
            public void accept(ScanResult scanResult) {
                // Each matching result updates the stored entry's RSSI or adds a new entry, then
                // posts refreshRssi so listeners can read getDeviceList again.
                final RxBleDevice rxDevice = scanResult.getBleDevice();
                byte[] scanRecord = scanResult.getScanRecord().getBytes();
                if (!matchesBeaconFilter(scanRecord, "-M1-FDORE")) {
                    return;
                }

                Logger2.log("rxble2=", rxDevice.getMacAddress());
                DeviceInfo device;
                if (devices.containsKey(rxDevice.getMacAddress())) {
                    device = devices.get(rxDevice.getMacAddress());
                    device.setRssi(scanResult.getRssi());
                } else {
                    // 创建一个新的设备
                    device = new DeviceInfo();
                    device.setRssi(scanResult.getRssi());
                    device.setName(rxDevice.getName());
                    device.setAddress(rxDevice.getMacAddress());
                    device.setDevice(rxDevice);
                }

                devices.put(rxDevice.getMacAddress(), device);
                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.refreshRssi));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger2.log("rxble=扫描异常=", throwable.getMessage());
                // A scan error clears the flag so that startScanning can run again, and it reports
                // bleConnectionException.
                scanning = false;
                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.bleConnectionException));
            }
        });
    }

    /**
     * Builds a new RxBleClient from the stored context. The constructor does not create one, and
     * resetClient and restart both call this.
     */
    void createClient() {
        rxClient = RxBleClient.create(context);
        RxBleClient.setLogLevel(LogConstants.DEBUG);
    }

    /**
     * Scans with the same marker filter as scanForDevices but keeps the map, and connects as soon
     * as a result's MAC equals address, passing ready=true so the CONNECTED event reports a
     * reconnect. Scanning continues until that address appears, stopScan runs or an error occurs.
     * It sets neither the scanning flag nor a timer.
     */
    public void reconnectToAddress(final String address) {
        scanSubscription = rxClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .build(),
                new ScanFilter.Builder()
                        .build()).subscribe(new Consumer<ScanResult>() {
            @Override
            public void accept(ScanResult scanResult) {
                final RxBleDevice rxDevice = scanResult.getBleDevice();
                byte[] scanRecord = scanResult.getScanRecord().getBytes();
                if (!matchesBeaconFilter(scanRecord, "-M1-FDORE")) {
                    return;
                }

                DeviceInfo device;
                if (devices.containsKey(rxDevice.getMacAddress())) {
                    device = devices.get(rxDevice.getMacAddress());
                    device.setRssi(scanResult.getRssi());
                } else {
                    device = new DeviceInfo();
                    device.setRssi(scanResult.getRssi());
                    device.setName(rxDevice.getName());
                    device.setAddress(rxDevice.getMacAddress());
                    device.setDevice(rxDevice);
                }

                devices.put(rxDevice.getMacAddress(), device);

                if (rxDevice.getMacAddress().equals(address)) {
                    // The scan is disposed before connecting, so the same address cannot arrive
                    // again and start another connect.
                    if (!scanSubscription.isDisposed()) {
                        scanSubscription.dispose();
                    }

                    connectToAddress(address, true);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger2.log("rxble=重连扫描异常=", throwable.getMessage());
                scanSubscription.dispose();
                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.bleConnectionException));
            }
        });
    }

    /**
     * Lets callers set the flag that the timer in startScanning checks before it auto-connects.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void writeData(final byte[] data) {

        // Writes only go to the device under currentMac. Null or empty data, an unknown device, or
        // a device with no stored connection are ignored.
        final DeviceInfo device = devices.get(currentMac);

        if (null == device || data == null || data.length == 0) {
            return;
        }

        Observable<RxBleConnection> connection = device.getConnection();
        if (connection == null) {
            return;
        }

        // A device that has a stored connection but is not yet marked connected by the state
        // listener gets no write.
        if (!device.isConnected()) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

            return;
        }

        // The write runs on the connection stored by connectToAddress and targets
        // writeCharacteristic. It lets go of the connection once the write is done.
        final CompositeDisposable writeSubscription = new CompositeDisposable();
        connection.flatMap(new Function<RxBleConnection, ObservableSource<byte[]>>() {
            @Override
            public ObservableSource<byte[]> apply(RxBleConnection rxBleConnection) {
                // The long-write builder splits data into batches sized to the connection's MTU
                // and emits the written bytes once all batches are sent.
                return rxBleConnection.createNewLongWriteBuilder()
                        .setCharacteristicUuid(BleUuids.writeCharacteristic)
                        .setBytes(data)
                        .build();
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable subscription) {
                writeSubscription.add(subscription);
            }
        }).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] response) {
                Logger2.log("rxble=write=", "写数据成功" + ByteUtils.bytesToHex(response));
                // Disposing removes only this subscriber; the link stays up while the subscription
                // in the device's own set holds it.
                writeSubscription.dispose();

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger2.log("rxble=write=", "写数据异常" + throwable);
                writeSubscription.dispose();
            }
        });


    }

    public void resetClient() {
        this.createClient();
    }

    /**
     * Starts a five-second scan unless one is already running. When the timer fires, it stops the
     * scan, posts stopScan and, if nothing is connected, connects to the stored device with the
     * highest RSSI.
     */
    public void startScanning(boolean newScan) {

        if (scanning) {
            return;
        }

        scanning = true;
        // The startScan event is posted from the main thread through mainHandler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 通知正在扫描
                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.startScan));
            }
        });
        scanForDevices();

        // 扫描5秒

        // 负责停止扫描
        timeoutSubscription = Observable
                .timer(5L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        BleConnectionManager.this.stopScan();
                        Logger2.log("设备从B2__rxble=停止扫描:" + connected);
                        scanning = false;

                        EventBus.getDefault().post(new BleEvent(BleEvent.EventType.stopScan));

                        // Example: RSSIs of -70, -55 and -80 give a maximum of -55, and the first
                        // device in the map with -55 is connected with ready=false.
                        if (!connected) {
                            // 找出一个最大的信号
                            ArrayList<Integer> list = new ArrayList<Integer>();
                            // 判断设备列表是否为空
                            Set<String> mac = devices.keySet();
                            for (String m : mac) {
                                int rssi = devices.get(m).getRssi();
                                Logger2.log("Rssi=" + rssi);
                                list.add(rssi);
                            }

                            // Collections.max throws on an empty list, so an empty map returns
                            // here after posting only stopScan.
                            if (list.size() <= 0) {
                                return;
                            }

                            Integer Rssi = Collections.max(list);
                            Logger2.log("Rssi=2=" + Rssi);

                            for (String k : mac) {
                                // Rssi is unboxed for the comparison with the int, so equal values
                                // match; ties go to whichever key the HashMap iterates first.
                                if (Rssi == devices.get(k).getRssi()) {
                                    currentDevice = devices.get(k);
                                    connectToAddress(currentDevice.getAddress(), false);
                                    return;
                                }
                            }

                        }
                    }
                });
    }

    /**
     * Stops any scan and timer, then replaces rxClient with a new client; the devices map and open
     * connections are left as they are.
     */
    public void restart() {
        stopScan();
        createClient();
    }

    /**
     * Returns a new list of the map's values, which is empty when no device was found; the
     * DeviceInfo objects themselves are shared with the map.
     */
    public ArrayList<DeviceInfo> getDeviceList() {
        // 判断、设备列表是否为空
        ArrayList<DeviceInfo> deviceArrayList = null;
        if (!devices.isEmpty()) {
            Collection<DeviceInfo> deviceCollection = devices.values();
            deviceArrayList = new ArrayList<DeviceInfo>(deviceCollection);
        } else {
            deviceArrayList = new ArrayList<DeviceInfo>();
        }

        return deviceArrayList;
    }

    /**
     * Also disposes the timer, so calling this during startScanning's five seconds cancels the
     * automatic connect. The scan field is set to null, while the timer field keeps its disposed
     * value.
     */
    public void stopScan() {
        scanning = false;
        if (scanSubscription != null && !scanSubscription.isDisposed()) {
            scanSubscription.dispose();
            scanSubscription = null;
        }

        // 取消超时的观察
        if (timeoutSubscription != null && !timeoutSubscription.isDisposed()) {
            timeoutSubscription.dispose();
        }
    }

    /**
     * 获取当前的设备
     */
    public DeviceInfo getCurrentDevice() {
        // Null when currentMac is null or its address is no longer in the map, for example after
        // scanForDevices has emptied it.
        return devices.get(currentMac);
    }

    /**
     * 断开连接,获取当前连接的设备
     * 释放当前连接的资源
     */
    public void disconnect() {

        if (currentMac != null) {
            // 结束该设备的连接
            DeviceInfo device = devices.get(currentMac);

            Logger2.log("rxble=currentMac=", currentMac);

            if (device != null) {
                disposeDevice(device);
                // 关闭订阅 释放字段连接
                Disposable subscription = device.getStateSubscription();

                // Unlike disposeDevice, this also disposes the state listener, so the next
                // connectToAddress installs a new one.
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                    device.setStateSubscription(null);
                }
            }
        }
        // Cleared even when no device was found, so writeData and getCurrentDevice find nothing
        // until the next connectToAddress.
        currentMac = null;
    }
}
