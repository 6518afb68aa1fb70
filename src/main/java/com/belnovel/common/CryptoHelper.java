package com.belnovel.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing used for record identifiers.
 */
public final class CryptoHelper {
    private CryptoHelper() {
    }

    /** The SHA-256 of the UTF-8 text, as lower-case hex. */
    public static String generateHashString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return ByteUtil.bytesToHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
