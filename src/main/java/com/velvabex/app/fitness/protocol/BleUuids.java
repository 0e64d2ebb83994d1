/*
 * Holds the three GATT characteristic UUIDs used for reading, writing and notifications; all three
 * share the standard Bluetooth base UUID suffix.
 */
package com.velvabex.app.fitness.protocol;

import java.util.UUID;

public class BleUuids {

    public static final UUID readCharacteristic = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID writeCharacteristic = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID notifyCharacteristic = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
}
