// Stand-in for the BLE devices in range, above all the fitness trainer, behind the BLE library
// stand-in (ad, ah, ag, com.b.a.c.*). No real device or radio: a plain model worked out from the
// app's protocol classes. Everything it delivers is posted to the Android main looper.
package com.b.a;

import android.os.Handler;
import android.os.Looper;

import com.b.a.c.ScanRecord;
import com.b.a.c.e;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One BLE device in (or out of) range. The fitness trainer, when {@link #beacon} is set, has:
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
 * {@link #shutDown()}, {@link #loseLink()} and {@link #setBattery(int)}.
 */
public final class StandInDevice {

    public static final UUID BATTERY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID REPLY = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");

    /** Last nine bytes of the trainer's 17-byte manufacturer data. */
    public static final String BEACON = "-M1-FDORE";

    /** A scan emits one round of results (one per device in range) this often. */
    public static final long SCAN_INTERVAL_MS = 500;
    /** From the connect request to the connection. */
    public static final long CONNECT_DELAY_MS = 300;
    /** Each read, write, notification set-up and reply. */
    public static final long GATT_DELAY_MS = 50;
    /** From the shutdown notification to the link drop. */
    public static final long SHUTDOWN_DROP_DELAY_MS = 200;

    /** All devices, in range or not. Global, since the app makes a new client on each restart. */
    public static final List<StandInDevice> devices = new CopyOnWriteArrayList<>();

    static {
        reset();
    }

    // ---- what a person (or a test) sees and sets ----

    public final String name;
    public final String address;
    /** Advertises the beacon (the fitness trainer); otherwise some other BLE device. */
    public final boolean beacon;
    /** Signal strength reported by scans, dBm. */
    public volatile int rssi;
    /** Seen by scans and connectable. */
    public volatile boolean inRange = true;

    /** 1 running, 0 stopped. */
    public volatile int runState = 0;
    /** Mode index 0..11 (sent and reported as index + 31). */
    public volatile int mode = 0;
    public volatile int strength = 0;
    /** Session time in seconds. */
    public volatile int timeSeconds = 600;
    /** Percent; set it through setBattery to have it notified. */
    public volatile int battery = 80;

    /** Every frame written to FFF2, as written (valid or not). */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    // ---- inner state (main looper only) ----

    final ah handle = new ah(this);
    private final Subject<ag.b_2> states = PublishSubject.<ag.b_2>create().toSerialized();
    private volatile ag.b_2 state = ag.b_2.DISCONNECTED;
    private Link link;
    private int sequence;

    public StandInDevice(String name, String address, int rssi, boolean beacon) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.beacon = beacon;
    }

    /**
     * Restores the default devices: trainers "Trainer-01" (C0:00:00:00:00:01, -58 dBm) and
     * "Trainer-02" (C0:00:00:00:00:02, -74 dBm), and "Headset" (C0:00:00:00:00:03, -50 dBm)
     * without the beacon. Earlier devices are dropped without telling anyone.
     */
    public static void reset() {
        for (StandInDevice device : devices) {
            Link held = device.link;
            device.link = null;
            if (held != null) {
                held.forget();
            }
        }
        devices.clear();
        devices.add(new StandInDevice("Trainer-01", "C0:00:00:00:00:01", -58, true));
        devices.add(new StandInDevice("Trainer-02", "C0:00:00:00:00:02", -74, true));
        devices.add(new StandInDevice("Headset", "C0:00:00:00:00:03", -50, false));
    }

    /** The device with this address, or null. */
    public static StandInDevice find(String address) {
        for (StandInDevice device : devices) {
            if (device.address.equalsIgnoreCase(String.valueOf(address))) {
                return device;
            }
        }
        return null;
    }

    /** Connected now (a link is up). */
    public boolean isConnected() {
        return state == ag.b_2.CONNECTED;
    }

    /**
     * Switched off: stops running; if connected, notifies {@code 44 seq B1 01} on FFF3, then
     * SHUTDOWN_DROP_DELAY_MS later drops the link and leaves range. Set inRange to bring it back.
     */
    public void shutDown() {
        onMain(() -> {
            runState = 0;
            if (link != null && link.live) {
                notifyValue(REPLY, new byte[]{0x44, (byte) sequence++, (byte) 0xB1, 0x01});
                post(() -> {
                    inRange = false;
                    dropLink(new IOException(address + " switched off"));
                }, SHUTDOWN_DROP_DELAY_MS);
            } else {
                inRange = false;
                dropLink(new IOException(address + " switched off"));
            }
        });
    }

    /** The link drops (e.g. out of reach for a moment) while the device stays in range. */
    public void loseLink() {
        onMain(() -> dropLink(new IOException("link to " + address + " lost")));
    }

    /** Sets the battery percent and, when it changed, notifies it on FFF1. */
    public void setBattery(final int percent) {
        onMain(() -> {
            int before = battery;
            battery = percent;
            if (before != percent) {
                notifyValue(BATTERY, new byte[]{(byte) percent});
            }
        });
    }

    /**
     * The advertisement: flags; manufacturer data (AD type FF), 17 bytes = company id FF FF, the six
     * address bytes and the ASCII beacon for a trainer, or six other bytes for other devices; the
     * name (AD type 09); zero padding to 62 bytes.
     */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        if (beacon) {
            byte[] beaconBytes = BEACON.getBytes(StandardCharsets.US_ASCII);
            out.write(1 + 2 + 6 + beaconBytes.length);
            out.write(0xFF);
            out.write(0xFF);
            out.write(0xFF);
            writeAddress(out);
            out.write(beaconBytes, 0, beaconBytes.length);
        } else {
            out.write(1 + 6);
            out.write(0xFF);
            out.write(0xFF);
            out.write(0xFF);
            out.write(0x01);
            out.write(0x02);
            out.write(0x03);
            out.write(0x04);
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(1 + nameBytes.length);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        byte[] record = new byte[Math.max(62, out.size())];
        byte[] written = out.toByteArray();
        System.arraycopy(written, 0, record, 0, written.length);
        return record;
    }

    private void writeAddress(ByteArrayOutputStream out) {
        for (String part : address.split(":")) {
            out.write(Integer.parseInt(part, 16));
        }
    }

    // ---- the library side: called by ad, ah, ag ----

    e scanResult() {
        return new e(handle, rssi, new ScanRecord(advertisement()));
    }

    Observable<ag.b_2> connectionStates() {
        return states.hide();
    }

    Observable<ag> connection() {
        return Observable.<ag>create(emitter -> {
            final Link requested = new Link(emitter);
            emitter.setCancellable(() -> post(() -> release(requested), 0));
            post(() -> open(requested), 0);
        });
    }

    Observable<Observable<byte[]>> notifications(final Link on, final UUID characteristic) {
        return Observable.<Observable<byte[]>>create(emitter -> post(() -> {
            if (emitter.isDisposed()) {
                return;
            }
            if (!on.live) {
                emitter.tryOnError(new IOException("not connected to " + address));
                return;
            }
            if (!BATTERY.equals(characteristic) && !REPLY.equals(characteristic)) {
                emitter.tryOnError(new IllegalArgumentException(characteristic + " does not notify"));
                return;
            }
            final Channel channel = new Channel(characteristic, emitter);
            on.channels.add(channel);
            emitter.setCancellable(() -> post(() -> {
                on.channels.remove(channel);
                channel.values.onComplete();
            }, 0));
            emitter.onNext(channel.values.hide());
        }, GATT_DELAY_MS));
    }

    Single<byte[]> read(final Link on, final UUID characteristic) {
        return Single.<byte[]>create(emitter -> post(() -> {
            if (emitter.isDisposed()) {
                return;
            }
            if (!on.live) {
                emitter.tryOnError(new IOException("not connected to " + address));
            } else if (BATTERY.equals(characteristic)) {
                emitter.onSuccess(new byte[]{(byte) battery});
            } else {
                emitter.tryOnError(new IllegalArgumentException(characteristic + " can't be read"));
            }
        }, GATT_DELAY_MS));
    }

    Observable<byte[]> write(final Link on, final UUID characteristic, final byte[] bytes) {
        return Observable.<byte[]>create(emitter -> post(() -> {
            if (emitter.isDisposed()) {
                return;
            }
            if (!on.live) {
                emitter.tryOnError(new IOException("not connected to " + address));
            } else if (!COMMAND.equals(characteristic) || bytes == null) {
                emitter.tryOnError(new IllegalArgumentException("can't write " + characteristic));
            } else {
                received.add(bytes.clone());
                receive(bytes);
                emitter.onNext(bytes.clone());
                emitter.onComplete();
            }
        }, GATT_DELAY_MS));
    }

    // ---- links ----

    private void open(Link requested) {
        if (requested.emitter.isDisposed()) {
            return;
        }
        if (link != null) {
            // A newer connect replaces the one still held.
            Link replaced = link;
            link = null;
            replaced.end(new IOException("connection to " + address + " replaced by a new one"));
        }
        link = requested;
        setState(ag.b_2.CONNECTING);
        post(() -> {
            if (link != requested || requested.emitter.isDisposed()) {
                return;
            }
            if (!inRange) {
                link = null;
                setState(ag.b_2.DISCONNECTED);
                requested.end(new IOException(address + " is not in range"));
                return;
            }
            requested.live = true;
            setState(ag.b_2.CONNECTED);
            requested.emitter.onNext(new ag(this, requested));
        }, CONNECT_DELAY_MS);
    }

    /** The app let go of the connection. */
    private void release(Link released) {
        if (link != released) {
            return;
        }
        link = null;
        released.end(null);
        setState(ag.b_2.DISCONNECTING);
        setState(ag.b_2.DISCONNECTED);
    }

    private void dropLink(Throwable why) {
        Link dropped = link;
        if (dropped == null) {
            return;
        }
        link = null;
        setState(ag.b_2.DISCONNECTED);
        dropped.end(why);
    }

    private void setState(ag.b_2 next) {
        if (state != next) {
            state = next;
            states.onNext(next);
        }
    }

    // ---- the device: frames in, replies out ----

    private void receive(byte[] frame) {
        byte[] payload = payloadOf(frame);
        if (payload == null || payload.length == 0) {
            return;
        }
        switch (payload[0] & 0xFF) {
            case 0xB1:
                if (payload.length >= 2 && payload[1] == 0x01) {
                    replyStatus();
                }
                break;
            case 0xB2:
                if (payload.length >= 8 && payload[1] == 0x01) {
                    int flags = payload[2];
                    if ((flags & 0x01) != 0) {
                        runState = payload[3] & 0xFF;
                    }
                    if ((flags & 0x02) != 0) {
                        mode = (payload[4] & 0xFF) - 31;
                    }
                    if ((flags & 0x04) != 0) {
                        strength = payload[5] & 0xFF;
                    }
                    if ((flags & 0x08) != 0) {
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
        if (frame.length < 4 || frame[0] != 0x44 || frame[frame.length - 1] != 0x54) {
            return null;
        }
        int length = frame[1] & 0xFF;
        if (frame.length != length + 4) {
            return null;
        }
        int sum = length;
        byte[] payload = new byte[length];
        for (int i = 0; i < length; i++) {
            payload[i] = frame[2 + i];
            sum += frame[2 + i];
        }
        if ((byte) sum != frame[2 + length]) {
            return null;
        }
        return payload;
    }

    private void replyStatus() {
        final byte[] status = {
                0x44, (byte) sequence++, (byte) 0xB2, 0x01, 0x0F,
                (byte) runState, (byte) (mode + 31), (byte) strength,
                (byte) timeSeconds, (byte) (timeSeconds >> 8)};
        post(() -> notifyValue(REPLY, status), GATT_DELAY_MS);
    }

    private void notifyValue(UUID characteristic, byte[] value) {
        if (link == null || !link.live) {
            return;
        }
        for (Channel channel : new ArrayList<>(link.channels)) {
            if (channel.characteristic.equals(characteristic)) {
                channel.values.onNext(value.clone());
            }
        }
    }

    // ---- main looper ----

    private static void post(Runnable work, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(work, delayMs);
    }

    private static void onMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            post(work, 0);
        }
    }

    /** One connect request and, once connected, its notification channels. */
    static final class Link {
        final ObservableEmitter<ag> emitter;
        final List<Channel> channels = new ArrayList<>();
        boolean live;

        Link(ObservableEmitter<ag> emitter) {
            this.emitter = emitter;
        }

        /** Ends the link: notifications stop; the connection errors with why (if not null). */
        void end(Throwable why) {
            live = false;
            for (Channel channel : new ArrayList<>(channels)) {
                channel.values.onComplete();
                channel.setUp.tryOnError(new IOException("disconnected"));
            }
            channels.clear();
            if (why != null) {
                emitter.tryOnError(why);
            }
        }

        /** Ends the link without telling its subscribers (reset). */
        void forget() {
            live = false;
            channels.clear();
        }
    }

    private static final class Channel {
        final UUID characteristic;
        final ObservableEmitter<?> setUp;
        final PublishSubject<byte[]> values = PublishSubject.create();

        Channel(UUID characteristic, ObservableEmitter<?> setUp) {
            this.characteristic = characteristic;
            this.setUp = setUp;
        }
    }
}
