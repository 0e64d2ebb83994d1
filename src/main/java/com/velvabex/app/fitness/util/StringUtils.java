/*
 * Decodes space-separated words of hex digit pairs into characters, one char per pair.
 */
package com.velvabex.app.fitness.util;

import java.text.DecimalFormat;

public class StringUtils {

    private static final DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    public static String hexWordsToString(String hexString) {

        // Splits on single spaces; an empty word from a double space decodes to nothing.
        String[] content = hexString.split(" ");
        String result;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.length; i++) {
            sb.append(hexToString(content[i]));
        }
        result = sb.toString();
        return result;
    }

    public static String hexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        // Steps two digits at a time, so an odd trailing digit is skipped; e.g. "41" gives 'A',
        // and invalid digits throw NumberFormatException.
        for (int i = 0; i < hex.length() - 1; i += 2) {
            int decimal = Integer.parseInt(hex.substring(i, (i + 2)), 16);
            sb.append((char) decimal);
            temp.append(decimal);
        }
        return sb.toString();
    }
}
