// Stand-in under the ProGuard name com.b.a.ah: a device handle of the BLE library stand-in; the
// device behind it is a com.b.a.StandInDevice.
package com.b.a;

import io.reactivex.Observable;

public final class ah {

    private final StandInDevice device;

    ah(StandInDevice device) {
        this.device = device;
    }

    /**
     * Connection-state changes from now on (the current state is not emitted on subscribe), on the
     * main looper.
     */
    public Observable<ag.b_2> a() {
        return device.connectionStates();
    }

    /**
     * Connects on subscribe: emits the connection after CONNECT_DELAY_MS and holds it until
     * unsubscribed; errors when the link drops or a newer connect to this device replaces it.
     */
    public Observable<ag> a(boolean autoConnect) {
        return device.connection();
    }

    /** Advertised name. */
    public String b() {
        return device.name;
    }

    /** MAC address. */
    public String c() {
        return device.address;
    }

    @Override
    public String toString() {
        return "ah[" + device.address + "]";
    }
}
