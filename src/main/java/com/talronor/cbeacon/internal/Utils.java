/*
 * Static helpers that turn bytes into text; byteToUuidString builds on byteToHexString.
 */
package com.talronor.cbeacon.internal;

public class Utils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, no separators, e.g. {0x0F, 0xA0} gives "0FA0".
     */
    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops the sign bits that >> copies into a negative byte: 0xA0 is -96, -96
            // >> 4 is -6, and -6 & 0x0F is 10, giving 'A'.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 16 bytes in transmitted order as the 8-4-4-4-12 UUID text.
     */
    public static String byteToUuidString(byte[] bytes) {
        String hex = byteToHexString(bytes);
        // Needs at least 16 bytes, or substring throws; anything after the 32nd hex digit is
        // ignored.
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20, 32);
    }
}
