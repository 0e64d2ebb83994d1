// Stand-in under the ProGuard name com.b.a.ag: a connection of the BLE library stand-in, to a
// com.b.a.StandInDevice (its GATT characteristics FFF1, FFF2, FFF3).
package com.b.a;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.UUID;

public final class ag {

    /** Connection states. */
    public enum b_2 {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
    }

    private final StandInDevice device;
    private final StandInDevice.Link link;

    ag(StandInDevice device, StandInDevice.Link link) {
        this.device = device;
        this.link = link;
    }

    /**
     * Sets up notifications on a characteristic: emits one observable of the notified values, and
     * keeps them on until unsubscribed.
     */
    public Observable<Observable<byte[]>> a(UUID characteristic) {
        return device.notifications(link, characteristic);
    }

    /** Reads a characteristic once. */
    public Single<byte[]> c(UUID characteristic) {
        return device.read(link, characteristic);
    }

    /** A (long) write: a(UUID), a(byte[]), then a() builds it. */
    public WriteBuilder a() {
        return new WriteBuilder();
    }

    /** Builds a write; subscribing to the result writes and emits what was written. */
    public final class WriteBuilder {

        private UUID characteristic;
        private byte[] bytes;

        public WriteBuilder a(UUID characteristic) {
            this.characteristic = characteristic;
            return this;
        }

        public WriteBuilder a(byte[] bytes) {
            this.bytes = bytes == null ? null : bytes.clone();
            return this;
        }

        public Observable<byte[]> a() {
            return device.write(link, characteristic, bytes);
        }
    }
}
