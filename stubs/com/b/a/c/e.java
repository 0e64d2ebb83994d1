// Stand-in under the ProGuard name com.b.a.c.e: one scan result of the BLE library stand-in (see com.b.a.StandInDevice).
package com.b.a.c;

import com.b.a.ah;

public final class e {

    private final ah device;
    private final int rssi;
    private final ScanRecord scanRecord;

    public e(ah device, int rssi, ScanRecord scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /** The device that advertised. */
    public ah a() {
        return device;
    }

    /** Signal strength in dBm. */
    public int b() {
        return rssi;
    }

    /** The advertisement (scan record). */
    public ScanRecord c() {
        return scanRecord;
    }
}
