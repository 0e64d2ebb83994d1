// Stand-in for the scan record of a scan result in the BLE library stand-in (the app never names this type; see com.b.a.StandInDevice).
package com.b.a.c;

public final class ScanRecord {

    private final byte[] bytes;

    public ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The raw advertisement bytes (AD structures, then zero padding). */
    public byte[] c() {
        return bytes.clone();
    }
}
