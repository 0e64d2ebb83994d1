package com.velvabex.app.fitness.service;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import b.a.b.b_2;
import b.a.b.c;
import b.a.d.e;

import com.b.a.ad;
import com.b.a.ag;
import com.b.a.ah;
import com.b.a.c.f;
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
 * Keeps scanned devices keyed by address and tracks the selected one through currentMac. Scan,
 * connection, power and response results go out as BleEvent posts. The saved
 * "keyCurrentConnectAddress" drives automatic reconnection after a disconnect.
 */
public class BleConnectionManager extends Binder {

    private final Context context;
    private ad rxClient;
    private HashMap<String, DeviceInfo> devices;
    private c scanSubscription;
    private c timeoutSubscription;
    private String currentMac;
    boolean scanning;
    private DeviceInfo currentDevice;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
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
        // Null is ignored. Otherwise the device is marked disconnected and given a fresh config.
        // Subscriptions handed to the old config in connectToAddress stay with it. The device
        // handle is cleared, so the next connect looks it up again from rxClient.
        if (device == null) {
            return;
        }

        device.setConnected(false);
        device.getConfig().a();

        device.setConfig(new b_2());
        device.setDevice(null);
    }

    private void monitorConnectionState(final DeviceInfo device, ah rxDevice) {
        // The state listener is installed only when the device has none, or when the stored one
        // reports b() true. A repeated connect keeps the existing listener.
        if (device.getCharacteristic() == null || device.getCharacteristic().b()) {
            device.setCharacteristic(rxDevice.a().a(b.a.a.b.a_2.a()).a(new e() {
                public void a(ag.b_2 connectionState) {
                    switch (connectionState) {
                        case CONNECTED:
                            // The manager-wide flag is the one read by the scan timeout.
                            // currentMac is set here as well, so getCurrentDevice follows the
                            // device that actually connected.
                            connected = true;
                            device.setConnected(true);
                            currentMac = device.getAddress();
                            Logger2.log("rxble=", "监听_连接成功");
                            Bundle bundle = new Bundle();
                            // isReconnect carries the ready flag. It is true when the connect came
                            // from reconnectToAddress and false when it came from the scan-timeout
                            // pick.
                            bundle.putBoolean("isReconnect", device.isReady());
                            EventBus.getDefault().post(new BleEvent(BleEvent.EventType.conenctSuccess, bundle));

                            break;
                        case DISCONNECTED:
                            connected = false;
                            Logger2.log("rxble=", "监听_断开连接");
                            // The device is disposed before the event is sent, so receivers
                            // already see it marked disconnected.
                            disposeDevice(device);
                            EventBus.getDefault().post(new BleEvent(BleEvent.EventType.disConnected));
                            // Clearing the listener lets the next connectToAddress install a new
                            // one through the null check above.
                            if (null != device.getCharacteristic() && !device.getCharacteristic().b()) {
                                device.getCharacteristic().a();
                                device.setCharacteristic(null);
                            }

                            // 如果记录的地址不为空，则延迟1秒后重新扫描连接
                            final String address = PreferenceHelper.getInstance().getString("keyCurrentConnectAddress", "");
                            if (!TextUtils.isEmpty(address)) {
                                Logger2.log("rxble=重新连接11=="+address);
                                // Any running scan is stopped first, because reconnectToAddress
                                // overwrites scanSubscription and stopScan could no longer reach
                                // the old one.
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

                @Override
                public void b(Object connectionState) {
                    a((ag.b_2) connectionState);
                }
            }, new e() {
                public void a(Throwable throwable) {
                    Logger2.log("rxble=", "监听_连接错误" + throwable);
                    // Unlike the DISCONNECTED branch, this error path sends no event and schedules
                    // no reconnect.
                    disposeDevice(device);
                    // 关闭订阅
                    device.getCharacteristic().a();
                    device.setCharacteristic(null);
                }

                @Override
                public void b(Object throwable) {
                    a((Throwable) throwable);
                }
            }));
        }
    }

    /**
     * Only addresses already found by a scan can connect; an empty map or an unknown address
     * returns without doing anything. ready is stored on the device and reported as isReconnect
     * once connected.
     */
    private void connectToAddress(final String address, boolean ready) {
        if (null == devices || devices.isEmpty()) {
            return;
        }

        final DeviceInfo device = devices.get(address);

        if (device == null) {
            return;
        }
        currentMac = address;

        ah rxDevice = device.getDevice();

        if (rxDevice == null) {
            // Needed after disposeDevice has cleared the handle; a null lookup aborts the connect.
            rxDevice = rxClient.a(device.getAddress());
            if (rxDevice == null) {
                return;
            }
            device.setDevice(rxDevice);
        }

        device.setReady(ready);
        // Saving the address is what makes the DISCONNECTED branch rescan and reconnect later.
        PreferenceHelper.getInstance().putString("keyCurrentConnectAddress", currentMac);
        Logger2.log("rxble=", "开始连接: " + device.getAddress());

        // The state listener is attached before the connection is requested. Its CONNECTED branch
        // uses the ready flag set above.
        monitorConnectionState(device, rxDevice);

        b.a.k connectionObservable = rxDevice.a(false).a(com.a.a.a_2.a());
        // Stored so writeData can send over this same connection; writeData returns early while it
        // is null.
        device.setCallback(connectionObservable);
        LoggerProvider.getInstance().debug("provider__:" + rxDevice + "   " + connectionObservable);
        connectionObservable.b(new e() {
            public void a(c subscription) {
                // Handed to the device config, which disposeDevice replaces when the device
                // disconnects.
                device.getConfig().a(subscription);
            }

            @Override
            public void b(Object subscription) {
                a((c) subscription);
            }
        }).a(new e() {
            public void a(ag accessor) {
                Logger2.log("rxble=", "连接执行成功");

                // 开启阅读UUID
                accessor.a(BleUuids.readCharacteristic)
                        .b(new e() {
                            public void a(c subscription) {
                                device.getConfig().a(subscription);
                            }

                            @Override
                            public void b(Object subscription) {
                                a((c) subscription);
                            }
                        }).a(new e() {
                    public void a(b.a.k<byte[]> bAck) {

                        bAck.c(new e<byte[]>() {
                            public void a(byte[] bytes) {
                                Logger2.log("rxble=UUID_FFF1=电量", ByteUtils.bytesToHex(bytes));
                                Bundle bundle = new Bundle();
                                // Only the first byte is forwarded as the power value under
                                // keyRefreshPower.
                                bundle.putByte("keyRefreshPower", bytes[0]);
                                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.refreshPower, bundle));

                            }

                            @Override
                            public void b(byte[] bytes) {
                                a(bytes);
                            }
                        });
                    }

                    @Override
                    public void b(Object obj) {
                        a((b.a.k) obj);
                    }
                }, new e() {
                    public void a(Throwable throwable) {
                        Logger2.logError("rxble=UUID_FFF2=电量获取异常", throwable.toString());
                    }

                    @Override
                    public void b(Object throwable) {
                        a((Throwable) throwable);
                    }
                });

                // A second call on the same read characteristic feeds the same refreshPower
                // handling as the subscription above.
                accessor.c(BleUuids.readCharacteristic).d(new e<byte[]>() {
                    public void a(byte[] bytes) {

                        Logger2.log("rxble=UUID_FFF1=电量", ByteUtils.bytesToHex(bytes));

                        Bundle bundle = new Bundle();
                        bundle.putByte("keyRefreshPower", bytes[0]);
                        EventBus.getDefault().post(new BleEvent(BleEvent.EventType.refreshPower, bundle));

                    }

                    @Override
                    public void b(byte[] bytes) {
                        a(bytes);
                    }
                });

                // Replies from the device arrive on the notify characteristic. Each payload is
                // parsed by ControlCommand.parseResponse and posted as a keyResponse event.
                accessor.a(BleUuids.notifyCharacteristic)
                        .b(new e() {
                            public void a(c subscription) {
                                device.getConfig().a(subscription);
                            }

                            @Override
                            public void b(Object subscription) {
                                a((c) subscription);
                            }
                        }).a(new e() {
                    public void a(b.a.k<byte[]> uuid3OnSucc) {

                        uuid3OnSucc.c(new e<byte[]>() {
                            public void a(byte[] bytes) {
                                Logger2.log("rxble=UUID_FFF3=探头数据反馈=", ByteUtils.bytesToHex(bytes));
                                CommandResponse response = ControlCommand.parseResponse(bytes);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("keyResponse", response);
                                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.keyResponse, bundle));
                            }

                            @Override
                            public void b(byte[] bytes) {
                                a(bytes);
                            }
                        });

                    }

                    @Override
                    public void b(Object obj) {
                        a((b.a.k) obj);

                    }

                }, new e() {
                    public void a(Throwable throwable) {
                        Logger2.logError("rxble=UUID_FFF3异常信息打印:", throwable.toString());
                    }

                    @Override
                    public void b(Object throwable) {
                        a((Throwable) throwable);
                    }
                });
            }

            @Override
            public void b(Object accessor) {
                a((ag) accessor);
            }
        }, new e() {
            public void a(Throwable throwable) {
                Logger2.logError("rxble=", "连接执行错误" + throwable);
            }

            @Override
            public void b(Object throwable) {
                a((Throwable) throwable);
            }
        });
    }

    /**
     * Returns true when a frame whose text contains "0xFF" has a part after "->" that is exactly
     * 52 characters long. The last 26 characters of that part, run through hexWordsToString, must
     * equal beaconFilter ignoring case. Returns false when no frame matches.
     */
    private boolean matchesBeaconFilter(byte[] scanRecord, String beaconFilter) {
        Packet packet = new Packet(scanRecord);
        List<Frame> frames = packet.frames;
        for (int i = 0; i < frames.size(); i++) {
            String strFrame = frames.get(i).toString();

            if (strFrame.contains("0xFF")) {
                String[] arr = strFrame.split("->");
                LoggerProvider.getInstance().debug("filterBlueboothDevice:" + arr[1] + "  " + arr[1].length());
                // The length is checked on the untrimmed part, while the suffix is cut from the
                // trimmed one. For example, a trimmed length of 52 gives substring(26, 52).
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
        // The map is kept only while the current device is present and connected. Otherwise
        // earlier results are dropped, so the list reflects this scan.
        if (devices != null && devices.size() > 0 && (TextUtils.isEmpty(currentMac)
                || devices.get(currentMac) == null || !devices.get(currentMac).isConnected())) {
            devices.clear();
        }

        // A relink scan still running is ended first, since this one takes its place.
        if (scanSubscription != null && !scanSubscription.b()) {
            scanSubscription.a();
        }
        // Stored so stopScan can reach it.
        scanSubscription = rxClient.a(
                new f.a_2()
                        .a(2)
                        .b(1)
                        .a(),
                new com.b.a.c.c.a_2()
                        .a()).a(new e() {
            public void a(com.b.a.c.e source) {
                final ah rxDevice = source.a();
                byte[] scanRecord = source.c().c();
                // Advertisements without the expected beacon text are ignored.
                if (!matchesBeaconFilter(scanRecord, "-M1-FDORE")) {
                    return;
                }

                Logger2.log("rxble2=", rxDevice.c());
                DeviceInfo device;
                // Known addresses keep their DeviceInfo and connection state and only get the new
                // RSSI.
                if (devices.containsKey(rxDevice.c())) {
                    device = devices.get(rxDevice.c());
                    device.setRssi(source.b());
                } else {
                    // 创建一个新的设备
                    device = new DeviceInfo();
                    device.setRssi(source.b());
                    device.setName(rxDevice.b());
                    device.setAddress(rxDevice.c());
                    device.setDevice(rxDevice);
                }

                devices.put(rxDevice.c(), device);
                // Sent for every matching result, whether new or repeated.
                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.refreshRssi));
            }

            @Override
            public void b(Object source) {
                a((com.b.a.c.e) source);
            }
        }, new e() {
            public void a(Throwable throwable) {
                Logger2.log("rxble=扫描异常=", throwable.getMessage());
                // Clearing the flag lets startScanning be called again after a scan error.
                scanning = false;
                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.bleConnectionException));
            }

            @Override
            public void b(Object throwable) {
                a((Throwable) throwable);
            }
        });
    }

    void createClient() {
        // rxClient stays null until this runs. Both scan methods and connectToAddress dereference
        // it, so this has to run before them.
        rxClient = ad.a(context);
        ad.a(3);
    }

    public void reconnectToAddress(final String address) {
        // Scans like scanForDevices, but does not clear the map or set scanning. It connects with
        // ready true as soon as the target address is seen.
        scanSubscription = rxClient.a(
                new f.a_2()
                        .a(2)
                        .b(1)
                        .a(),
                new com.b.a.c.c.a_2()
                        .a()).a(new e() {
            public void a(com.b.a.c.e source) {
                final ah rxDevice = source.a();
                byte[] scanRecord = source.c().c();
                if (!matchesBeaconFilter(scanRecord, "-M1-FDORE")) {
                    return;
                }

                DeviceInfo device;
                if (devices.containsKey(rxDevice.c())) {
                    device = devices.get(rxDevice.c());
                    device.setRssi(source.b());
                } else {
                    device = new DeviceInfo();
                    device.setRssi(source.b());
                    device.setName(rxDevice.b());
                    device.setAddress(rxDevice.c());
                    device.setDevice(rxDevice);
                }

                devices.put(rxDevice.c(), device);

                if (rxDevice.c().equals(address)) {
                    // This uses the same guard that stopScan uses on scanSubscription, applied
                    // before connecting.
                    if (!scanSubscription.b()) {
                        scanSubscription.a();
                    }

                    connectToAddress(address, true);
                }
            }

            @Override
            public void b(Object source) {
                a((com.b.a.c.e) source);
            }
        }, new e() {
            public void a(Throwable throwable) {
                Logger2.log("rxble=重连扫描异常=", throwable.getMessage());
                scanSubscription.a();
                EventBus.getDefault().post(new BleEvent(BleEvent.EventType.bleConnectionException));
            }

            @Override
            public void b(Object throwable) {
                a((Throwable) throwable);
            }
        });
    }

    public void setConnected(boolean connected) {
        // Only the manager flag changes; the DeviceInfo state is left untouched.
        this.connected = connected;
    }

    public void writeData(final byte[] data) {

        // Writes only go to the device under currentMac. Null or empty data, an unknown device, or
        // a device with no stored connection callback are ignored.
        final DeviceInfo device = devices.get(currentMac);

        if (null == device || data == null || data.length == 0) {
            return;
        }

        b.a.k callback = device.getCallback();
        if (callback == null) {
            return;
        }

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
        final b_2 writeSubscription = new b_2();
        callback.b(new b.a.d.f<ag, b.a.n<byte[]>>() {
            @Override
            public b.a.n<byte[]> a(ag rxBleConnection) {
                return rxBleConnection.a()
                        .a(BleUuids.writeCharacteristic)
                        .a(data)
                        .a();
            }
        }).b(new e() {
            public void a(c subscription) {
                writeSubscription.a(subscription);
            }

            @Override
            public void b(Object subscription) {
                a((c) subscription);
            }
        }).a(new e<byte[]>() {
            public void a(byte[] response) {
                Logger2.log("rxble=write=", "写数据成功" + ByteUtils.bytesToHex(response));
                writeSubscription.a();

            }

            @Override
            public void b(byte[] response) {
                a((byte[]) response);
            }
        }, new e() {
            public void a(Throwable throwable) {
                Logger2.log("rxble=write=", "写数据异常" + throwable);
                writeSubscription.a();
            }

            @Override
            public void b(Object response) {
                a((Throwable) response);
            }
        });


    }

    public void resetClient() {
        this.createClient();
    }

    public void startScanning(boolean newScan) {

        // A second call while a scan runs returns at once. The flag is cleared by stopScan, the
        // timeout, or a scan error.
        if (scanning) {
            return;
        }

        scanning = true;
        // The startScan event is posted through the main-looper handler.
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
        timeoutSubscription = b.a.k
                .a(5L, TimeUnit.SECONDS)
                .c(new e() {
                    // After 5 s the scan stops. If nothing is connected, the device with the
                    // highest RSSI is connected. For example, RSSIs of -70, -55 and -80 pick the
                    // -55 device. On a tie, the first key in HashMap iteration order wins.
                    public void a(Long aLong) {
                        BleConnectionManager.this.stopScan();
                        Logger2.log("设备从B2__rxble=停止扫描:" + connected);
                        scanning = false;

                        EventBus.getDefault().post(new BleEvent(BleEvent.EventType.stopScan));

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

                            // With no devices found, only the stopScan event goes out and nothing
                            // connects.
                            if (list.size() <= 0) {
                                return;
                            }

                            Integer Rssi = Collections.max(list);
                            Logger2.log("Rssi=2=" + Rssi);

                            for (String k : mac) {
                                if (Rssi == devices.get(k).getRssi()) {
                                    currentDevice = devices.get(k);
                                    connectToAddress(currentDevice.getAddress(), false);
                                    return;
                                }
                            }

                        }
                    }

                    @Override
                    public void b(Object aLong) {
                        a((Long) aLong);
                    }
                });
    }

    public void restart() {
        // The scan is stopped before the client is replaced.
        stopScan();
        createClient();
    }

    public ArrayList<DeviceInfo> getDeviceList() {
        // 判断、设备列表是否为空
        ArrayList<DeviceInfo> deviceArrayList = null;
        // Always returns a new, non-null list. Its order follows HashMap iteration and is not
        // stable.
        if (!devices.isEmpty()) {
            Collection<DeviceInfo> deviceCollection = devices.values();
            deviceArrayList = new ArrayList<DeviceInfo>(deviceCollection);
        } else {
            deviceArrayList = new ArrayList<DeviceInfo>();
        }

        return deviceArrayList;
    }

    public void stopScan() {
        scanning = false;
        // Both fields are checked for null, so this can be called when nothing is running.
        // scanSubscription is cleared, while timeoutSubscription is kept.
        if (scanSubscription != null && !scanSubscription.b()) {
            scanSubscription.a();
            scanSubscription = null;
        }

        // 取消超时的观察
        if (timeoutSubscription != null && !timeoutSubscription.b()) {
            timeoutSubscription.a();
        }
    }

    /**
     * 获取当前的设备
     */
    public DeviceInfo getCurrentDevice() {
        // Returns null when currentMac is null or not in the map.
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
                c subscription = device.getCharacteristic();

                if (subscription != null && !subscription.b()) {
                    subscription.a();
                    device.setCharacteristic(null);
                }
            }
        }
        // currentMac is cleared even when no device matched, so getCurrentDevice returns null
        // afterwards.
        currentMac = null;
    }
}
