/*
 * Byte helpers for the protocol code: big-endian conversion between a short and two bytes,
 * inclusive range copies, hex formatting and trimming of trailing zero bytes.
 */
package com.velvabex.app.fitness.util;

import java.util.Arrays;

public class ByteUtils {

    /*
     * map to convert from binary to hex-ascii
     */
    private static final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final byte[] bitMasks = {-128, 64, 32, 16, 8, 4, 2, 1};

    public static short bytesToShort(byte[] bytes) {
        // The first byte is the high byte; masking with 0xff stops sign extension, e.g. {0x01,
        // 0x2C} gives 300.
        return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
    }

    public static byte[] shortToBytes(short source) {
        byte[] targets = new byte[2];

        // Fills from the last index back, low byte first: 300 puts 0x2C at index 1, then 1 at
        // index 0, giving {0x01, 0x2C}. The cast keeps the low 8 bits, so negative values yield
        // their two's-complement bytes.
        for (int i = 1; i >= 0; --i) {
            targets[i] = (byte) (source % 256);
            source = (short) (source >> 8);
        }

        return targets;
    }

    public static byte[] copyRange(byte[] source, int left, int right) {
        if (source == null) {
            return null;
        }
        // Both bounds are inclusive and must lie inside the array; any bad range returns null
        // rather than throwing.
        if (left < 0 || left >= source.length || right < 0 || right >= source.length) {
            return null;
        }
        if (left > right) {
            return null;
        }

        byte[] result = new byte[right - left + 1];
        for (int i = left; i <= right; i++) {
            result[i - left] = source[i];
        }

        return result;
    }

    /**
     * 将字节转换为16进制字符串
     *
     * @param data:字符数组
     * @return :16进制串
     */
    public static String bytesToHex(byte[] data) {

        char[] results = new char[2 * data.length];
        int offset = 0;

        for (byte b : data) {
            // Masking after the shift drops the sign bits, so 0xB1 gives "b1"; output is
            // lowercase, unlike formatHex.
            results[offset++] = hexChars[(b >>> 4) & 0x0F];
            results[offset++] = hexChars[b & 0x0F];
        }

        return new String(results);
    }


    /**
     * 将字节数组转换为字符串
     */
    public static String formatHex(byte[] data) {
        StringBuilder sb = new StringBuilder();

        if (data != null && !isEmpty(data)) {
            for (int i = 0; i < data.length; i++) {
                byte b = data[i];
                sb.append(String.format("%02X", b));
            }
        }

        return sb.toString();
    }

    public static boolean isEmpty(byte[] data) {
        if (data == null || data.length == 0) {
            return true;
        }

        return false;
    }

    public static byte[] trimTrailingZeros(byte[] in){
        int k = in.length - 1;
        // An all-zero array trims to an empty array.
        while (k >= 0 && in[k] == 0) {
            k--;
        }
        return Arrays.copyOfRange(in, 0, k+1);
    }
}
