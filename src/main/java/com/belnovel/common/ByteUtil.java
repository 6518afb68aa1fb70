package com.belnovel.common;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between bytes and their hex or text forms.
 */
public final class ByteUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ByteUtil() {
    }

    /** Lower-case hex, two digits a byte: {0x0A, 0xFF} gives "0aff". */
    public static String bytesToHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /** Reads pairs of hex digits in either case: "55AA" gives {0x55, 0xAA}. */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4) + Character.digit(hex.charAt(i * 2 + 1), 16));
        }
        return bytes;
    }

    /** Decodes a characteristic's UTF-8 string value. */
    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
