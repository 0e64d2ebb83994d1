// Stand-in for the BLE devices in range, above all the fitness trainer. No real device or radio: a
// plain model worked out from the app's protocol classes, behind Robolectric's Bluetooth shadows,
// so the real BLE library scans and connects to it. Everything it does runs on the main looper.
package com.velvabex.app.fitness;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * One BLE device in (or out of) range. The fitness trainer, when {@link #beacon} is set, serves
 * FFF0 with:
 * <ul>
 * <li>FFF1 ({@link #BATTERY}): battery percent, one byte; read, and notified when
 * {@link #setBattery} changes it.</li>
 * <li>FFF2 ({@link #COMMAND}): takes frames {@code 44 len payload checksum 54}, checksum =
 * (len + sum of payload) & 0xFF. Payloads: {@code B1 01} sync; {@code B2 01 flags A B C t_lo t_hi}
 * (flag bits 0..3: run state A, mode B = index + 31, strength C, time t seconds). The sync is
 * answered with the status on FFF3; a settings frame changes the state unanswered; other frames
 * are kept but not answered.</li>
 * <li>FFF3 ({@link #REPLY}): notifies the status {@code 44 seq B2 01 0F run mode+31 strength t_lo
 * t_hi}, or on shutdown {@code 44 seq B1 01}.</li>
 * </ul>
 * Fields are plain and can be set by a test as a person would change things; the actions are
 * {@link #shutDown()}, {@link #loseLink()} and {@link #setBattery(int)}, called on the main thread.
 */
public final class StandInDevice {

    /**
     * The four trainer UUIDs are the 16-bit values FFF0 to FFF3 set in the Bluetooth base UUID;
     * open builds the service from them, and the app finds the characteristics by these values.
     */
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID REPLY = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client characteristic configuration descriptor; open gives one to every
     * characteristic, and the app turns notifications on by writing it, which Peripheral records
     * in notifying.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Last nine bytes of the trainer's 17-byte manufacturer data. */
    public static final String BEACON = "-M1-FDORE";

    /** Each running scan gets one round of results (one per device in range) this often. */
    public static final long SCAN_INTERVAL_MS = 500;
    /** From the connect request to the connection. */
    public static final long CONNECT_DELAY_MS = 300;
    /** From a sync to its status reply. */
    public static final long REPLY_DELAY_MS = 50;
    /** From the shutdown notification to the link drop. */
    public static final long SHUTDOWN_DROP_DELAY_MS = 200;

    /** All devices, in range or not. */
    public static final List<StandInDevice> devices = new CopyOnWriteArrayList<>();

    // ---- what a person (or a test) sees and sets ----

    public final String name;
    /**
     * The address finds the Robolectric remote device and, split on colons and parsed as hex, also
     * supplies six bytes of the advertisement, so it must be six hex groups.
     */
    public final String address;
    /** Advertises the beacon (the fitness trainer); otherwise some other BLE device. */
    public final boolean beacon;
    /** Signal strength reported by scans, dBm. */
    public volatile int rssi;
    /** Seen by scans and connectable; out of range, a connect attempt is never answered. */
    public volatile boolean inRange = true;

    /** 1 running, 0 stopped. */
    public volatile int runState = 0;
    /** Mode index 0..11 (sent and reported as index + 31). */
    public volatile int mode = 0;
    /**
     * Sent and reported as one byte, so only 0..255 survives a round trip through a frame.
     */
    public volatile int strength = 0;
    /** Session time in seconds. */
    public volatile int timeSeconds = 600;
    /** Percent; set it through setBattery to have it notified. */
    public volatile int battery = 80;

    /** Every frame written to FFF2, as written (valid or not). */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    // ---- the link ----

    private volatile BluetoothGatt gatt;
    /**
     * The library's own callback, taken from the shadow in open before Peripheral replaces it;
     * notifyValue calls it directly.
     */
    private volatile BluetoothGattCallback central;
    /**
     * UUIDs of the characteristics whose notifications the app turned on over the current link;
     * emptied on each open and on each disconnect, so the app must turn them on again after every
     * reconnect.
     */
    private final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
    /**
     * Numbers the status and shutdown replies; it is only used by main-looper work, so a plain int
     * is enough, and cast to a byte it wraps from 255 to 0.
     */
    private int sequence;

    /** Puts the device on the air of the current Robolectric run. */
    public StandInDevice(String name, String address, int rssi, boolean beacon) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.beacon = beacon;
        // Registers the device with Robolectric: scans report this name, and every connectGatt to
        // this address goes to open after CONNECT_DELAY_MS instead of connecting at once.
        ShadowBluetoothDevice shadow = Shadow.extract(remoteDevice());
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(requested -> post(() -> open(requested), CONNECT_DELAY_MS));
    }

    /**
     * The default devices: trainers "Trainer-01" (C0:00:00:00:00:01, -58 dBm) and "Trainer-02"
     * (C0:00:00:00:00:02, -74 dBm), and "Headset" (C0:00:00:00:00:03, -50 dBm) without the beacon;
     * from now on they advertise to every running scan.
     */
    public static void reset() {
        // Replaces the whole population, so every device starts in range with the default state
        // fields.
        devices.clear();
        devices.add(new StandInDevice("Trainer-01", "C0:00:00:00:00:01", -58, true));
        devices.add(new StandInDevice("Trainer-02", "C0:00:00:00:00:02", -74, true));
        devices.add(new StandInDevice("Headset", "C0:00:00:00:00:03", -50, false));
        // The first round comes SCAN_INTERVAL_MS after reset, not at once; the runnable posts
        // itself again, so a round follows every 500 ms while the main looper runs, each reading
        // devices afresh.
        post(new Runnable() {
            @Override
            public void run() {
                advertise();
                post(this, SCAN_INTERVAL_MS);
            }
        }, SCAN_INTERVAL_MS);
    }

    /** The device with this address, or null. */
    public static StandInDevice find(String address) {
        for (StandInDevice device : devices) {
            // String.valueOf turns a null address into the text "null", which no device matches,
            // so a null address returns null instead of throwing; the match ignores case, so
            // lower-case hex finds the same device.
            if (device.address.equalsIgnoreCase(String.valueOf(address))) {
                return device;
            }
        }
        return null;
    }

    /** Connected now (a link is up and the app hasn't closed it). */
    public boolean isConnected() {
        // The volatile field is read once, so the null check and the shadow lookup see the same
        // link.
        BluetoothGatt link = gatt;
        if (link == null) {
            return false;
        }
        ShadowBluetoothGatt shadow = Shadow.extract(link);
        // A closed link counts as down even when the shadow still reports it connected.
        return shadow.isConnected() && !shadow.isClosed();
    }

    /**
     * Switched off: stops running; if connected, notifies {@code 44 seq B1 01} on FFF3, then
     * SHUTDOWN_DROP_DELAY_MS later drops the link and leaves range. Set inRange to bring it back.
     */
    public void shutDown() {
        // The run state is cleared with or without a link, so a sync on a later link reports 0.
        runState = 0;
        if (isConnected()) {
            // The notification only arrives if REPLY notifications are on (see notifyValue), but
            // the sequence advances either way.
            notifyValue(REPLY, new byte[]{0x44, (byte) sequence++, (byte) 0xB1, 0x01});
            // The delay gives the app time to handle the shutdown notification before the link
            // drops; once out of range, the device is missing from scans and connect attempts get
            // no answer.
            post(() -> {
                inRange = false;
                loseLink();
            }, SHUTDOWN_DROP_DELAY_MS);
        } else {
            // Without a link there is nothing to announce, so the device leaves range at once, and
            // loseLink does nothing.
            inRange = false;
            loseLink();
        }
    }

    /** The link drops (e.g. out of reach for a moment) while the device stays in range. */
    public void loseLink() {
        // Without a connected link nothing happens; otherwise the shadow reports the disconnection
        // to the callback that open installed, Peripheral, which empties notifying before the
        // library hears of it.
        if (isConnected()) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
        }
    }

    /** Sets the battery percent and, when it changed, notifies it on FFF1. */
    public void setBattery(int percent) {
        // Only a change is notified, so setting the same percent twice notifies once at most; the
        // field changes even without a link, and the next open reads it into FFF1.
        int before = battery;
        battery = percent;
        if (before != percent) {
            notifyValue(BATTERY, new byte[]{(byte) percent});
        }
    }

    /**
     * The advertisement: flags; manufacturer data (AD type FF), 17 bytes = company id FF FF, the six
     * address bytes and the ASCII beacon for a trainer, or six other bytes for other devices; the
     * name (AD type 09); zero padding to 62 bytes.
     */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The flags structure: length 2, AD type 01, value 06.
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        if (beacon) {
            byte[] beaconBytes = BEACON.getBytes(StandardCharsets.US_ASCII);
            // The length byte counts the AD type, the two company bytes, the six address bytes and
            // the nine beacon bytes: 1 + 2 + 6 + 9 = 18.
            out.write(1 + 2 + 6 + beaconBytes.length);
            out.write(0xFF);
            out.write(0xFF);
            out.write(0xFF);
            // "C0:00:00:00:00:01" gives the bytes C0 00 00 00 00 01, in that order.
            for (String part : address.split(":")) {
                out.write(Integer.parseInt(part, 16));
            }
            out.write(beaconBytes, 0, beaconBytes.length);
        } else {
            // For other devices the length is 7: AD type FF, company FF FF and the four bytes 01
            // to 04, with no beacon.
            out.write(1 + 6);
            out.write(0xFF);
            out.write(0xFF);
            out.write(0xFF);
            out.write(0x01);
            out.write(0x02);
            out.write(0x03);
            out.write(0x04);
        }
        // The name is encoded as UTF-8; "Trainer-01" gives length byte 11, the type byte plus ten
        // name bytes.
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(1 + nameBytes.length);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        // Pads with zeros to 62 bytes and never truncates: for "Trainer-01" the record is 3 + 19 +
        // 12 = 34 bytes, padded to 62, and a longer record keeps its full size.
        return Arrays.copyOf(out.toByteArray(), Math.max(62, out.size()));
    }

    // ---- the radio ----

    private BluetoothDevice remoteDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** One result per device in range to each scan the library has started. */
    private static void advertise() {
        // When the adapter returns no scanner, that round is skipped; the repeating tick from
        // reset keeps running.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        // Iterates over a copy of the callbacks, so a scan that starts or stops inside
        // onScanResult doesn't change the list being walked; each scan gets one result per
        // in-range device.
        for (ScanCallback scan : new ArrayList<>(shadow.getScanCallbacks())) {
            for (StandInDevice device : devices) {
                if (device.inRange) {
                    // Each result rebuilds the advertisement and reads rssi at that moment, so a
                    // test's change to rssi or inRange shows from the next round.
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device.remoteDevice(),
                            ScanRecord.parseFromBytes(device.advertisement()), device.rssi,
                            SystemClock.elapsedRealtimeNanos()));
                }
            }
        }
    }

    /** Answers a connect request, unless the app gave it up or the device is out of range. */
    private void open(BluetoothGatt requested) {
        // Runs CONNECT_DELAY_MS after connectGatt; returning without notifyConnection leaves the
        // attempt unanswered, so the app never sees a connection.
        ShadowBluetoothGatt shadow = Shadow.extract(requested);
        if (!inRange || shadow.isClosed()) {
            return;
        }
        // Each link gets a new service: FFF1 readable and notifying, FFF2 writable, FFF3
        // notifying. FFF1 starts with the current battery percent as its read value.
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(BATTERY, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(REPLY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.getCharacteristic(BATTERY).setValue(new byte[]{(byte) battery});
        // The service and the notification permissions go onto the shadow before the connection is
        // reported, so discovery and notification setup on the new link find them.
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(service.getCharacteristic(BATTERY));
        shadow.allowCharacteristicNotification(service.getCharacteristic(REPLY));
        // Peripheral wraps the library's callback before notifyConnection, so the connection event
        // and every later callback pass through the device first.
        central = shadow.getGattCallback();
        shadow.setGattCallback(new Peripheral(central));
        // A new link starts with every notification off, whatever the previous link had turned on.
        notifying.clear();
        gatt = requested;
        shadow.notifyConnection(address);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        // Every characteristic, COMMAND included, gets a readable and writable client config
        // descriptor.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** Sends a value on FFF1 or FFF3, when the app has turned its notifications on. */
    private void notifyValue(UUID uuid, byte[] value) {
        // The value is dropped when there is no link or the app hasn't turned on this
        // characteristic's notifications; nothing is queued for later.
        if (!isConnected() || !notifying.contains(uuid)) {
            return;
        }
        // The characteristic stores one copy, for code that reads getValue, and the library gets
        // another, so neither shares the caller's array.
        BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE).getCharacteristic(uuid);
        characteristic.setValue(value.clone());
        // Calls the library's callback directly, without going through Peripheral.
        central.onCharacteristicChanged(gatt, characteristic, value.clone());
    }

    /** The device's side of the link, between the GATT shadow and the library's callback. */
    private final class Peripheral extends BluetoothGattCallback {

        /**
         * The library callback that every event is passed on to.
         */
        private final BluetoothGattCallback next;

        Peripheral(BluetoothGattCallback next) {
            this.next = next;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            // When the link drops, the record of turned-on notifications is cleared before the
            // library is told.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying.clear();
            }
            next.onConnectionStateChange(link, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            next.onServicesDiscovered(link, status);
        }

        /**
         * Both read overloads are passed on, so the library gets the read whichever one the shadow
         * calls.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt link, BluetoothGattCharacteristic characteristic,
                byte[] value, int status) {
            next.onCharacteristicRead(link, characteristic, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            next.onCharacteristicRead(link, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            // The frame is copied before forwarding, because the library may put its next write
            // into the same characteristic once it hears this one completed.
            final byte[] frame = characteristic.getValue().clone();
            next.onCharacteristicWrite(link, characteristic, status);
            if (COMMAND.equals(characteristic.getUuid())) {
                // Handling is posted instead of run inline, so the device reacts after the
                // library's write callback has returned, in the order the frames were written.
                post(() -> receive(frame), 0);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            // Any value other than ENABLE_NOTIFICATION_VALUE, the disable value included, turns
            // off notifications for that characteristic; the key is the characteristic's UUID.
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(uuid);
            } else {
                notifying.remove(uuid);
            }
            next.onDescriptorWrite(link, descriptor, status);
        }
    }

    // ---- the device: frames in, replies out ----

    private void receive(byte[] frame) {
        // Every frame is kept before any checks, including frames payloadOf rejects, so tests see
        // all that the app wrote.
        received.add(frame);
        byte[] payload = payloadOf(frame);
        if (payload == null || payload.length == 0) {
            return;
        }
        // The command byte is compared unsigned; an unknown command, or a B1 or B2 payload that is
        // too short, changes nothing and gets no answer.
        switch (payload[0] & 0xFF) {
            case 0xB1:
                if (payload.length >= 2 && payload[1] == 0x01) {
                    // The reply is built now, so it reports the state at the moment of the sync.
                    // With runState 1, mode 2, strength 5 and 600 s it reads 44 seq B2 01 0F 01 21
                    // 05 58 02, where 600 = 0x0258 is sent low byte first.
                    final byte[] status = {
                            0x44, (byte) sequence++, (byte) 0xB2, 0x01, 0x0F,
                            (byte) runState, (byte) (mode + 31), (byte) strength,
                            (byte) timeSeconds, (byte) (timeSeconds >> 8)};
                    // The reply is sent REPLY_DELAY_MS later, and only if REPLY notifications are
                    // on by then; the sequence has already advanced.
                    post(() -> notifyValue(REPLY, status), REPLY_DELAY_MS);
                }
                break;
            case 0xB2:
                // Each flag bit applies one field and leaves the rest alone. Payload B2 01 04 00
                // 00 07 00 00 sets only strength to 7; framed it is 44 08 B2 01 04 00 00 07 00 00
                // C6 54, since 08 + B2 + 01 + 04 + 07 = C6.
                if (payload.length >= 8 && payload[1] == 0x01) {
                    int flags = payload[2];
                    if ((flags & 0x01) != 0) {
                        runState = payload[3] & 0xFF;
                    }
                    if ((flags & 0x02) != 0) {
                        // The wire value is index + 31, so 0x21 sets mode 2.
                        mode = (payload[4] & 0xFF) - 31;
                    }
                    if ((flags & 0x04) != 0) {
                        strength = payload[5] & 0xFF;
                    }
                    if ((flags & 0x08) != 0) {
                        // Two bytes, little-endian: lo 58 and hi 02 give 600.
                        timeSeconds = (payload[6] & 0xFF) | (payload[7] & 0xFF) << 8;
                    }
                }
                break;
            default:
                break;
        }
    }

    /** The payload of {@code 44 len payload checksum 54}, or null when the frame is not one. */
    private static byte[] payloadOf(byte[] frame) {
        // The shortest frame has start, length, checksum and end bytes, with 44 first and 54 last.
        if (frame.length < 4 || frame[0] != 0x44 || frame[frame.length - 1] != 0x54) {
            return null;
        }
        int length = frame[1] & 0xFF;
        // The length byte (0..255) must match the frame size exactly: the payload plus four
        // framing bytes.
        if (frame.length != length + 4) {
            return null;
        }
        // Bytes are added as signed values, but only the low eight bits are compared, so the check
        // is (len + payload sum) & 0xFF. For 44 02 B1 01 B4 54: 02 + B1 + 01 = B4, and the payload
        // is B1 01.
        int sum = length;
        for (int i = 0; i < length; i++) {
            sum += frame[2 + i];
        }
        if ((byte) sum != frame[2 + length]) {
            return null;
        }
        return Arrays.copyOfRange(frame, 2, 2 + length);
    }

    private static void post(Runnable work, long delayMs) {
        // Even with a delay of 0, the work waits until the main looper next runs, after the
        // current call has returned.
        new Handler(Looper.getMainLooper()).postDelayed(work, delayMs);
    }
}
