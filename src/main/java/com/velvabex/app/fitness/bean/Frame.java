/*
 * One decoded frame: the length byte as read, the type as an unsigned value from 0 to 255, and the
 * payload bytes. toString prints the header in hex, then the payload either as hex bytes each
 * followed by a space or, for types 8 and 9, as characters.
 */
package com.velvabex.app.fitness.bean;

import com.velvabex.app.fitness.util.ByteUtils;

public class Frame {
    public int length;
    public int type;
    public byte[] data;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("@Len = %02X, @Type = 0x%02X", length, type));

        // types 8 and 9 are printed as characters
        String format = "%02X ";
        switch (type) {
            case 8:
            case 9:
                format = "%c";
                break;
        }

        sb.append(" -> ");
        StringBuilder rawSb = new StringBuilder();
        // If data is null, the loop throws and the catch falls back to formatHex. For example,
        // type 8 with payload 41 42 prints "AB", while type 1 prints "41 42 ".
        try {
            for (byte b : data) {
                rawSb.append(String.format(format, b & 0xFF));
            }
            sb.append(rawSb.toString());
        } catch (Exception e) {
            sb.append(ByteUtils.formatHex(data));
        }

        return sb.toString();
    }
}
