/*
 * Turns byte arrays into text through a 16-entry digit table, high nibble first.
 */
package com.zentator.app;

public final class Base16EnDecoder {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * @param data bytes to show
     * @return the bytes as upper-case hex digits, two a byte
     */
    public static String Encode(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask drops sign extension: byte -128 >> 4 is -8, masked to 8, giving "80".
            hex.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }
}
