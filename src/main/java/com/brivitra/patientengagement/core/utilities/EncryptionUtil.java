/*
 * Encrypts and decrypts with AES in CBC mode with PKCS7 padding, using Base64 text without line
 * breaks for ciphertext and UTF-8 for plaintext. The byte-array overloads wrap the key in a
 * SecretKeySpec and delegate to the SecretKey overloads. Those overloads check their input and
 * return null on any rejected argument or caught crypto exception. scrambleAES and descrambleAES
 * use a key that getKeyBytes derives from one of two build-time byte arrays. getScrambleKey picks
 * the array by whether the application component reports app review mode. ComputeHash supplies the
 * SHA-1 digests used in that derivation.
 */
package com.brivitra.patientengagement.core.utilities;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.BuildConfig;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

    public static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    /**
     * Sixteen bytes, the AES block length CBC needs for its IV. encryptAES and decryptAES pass the
     * same array, so text encrypted under a key decrypts under that key.
     */
    private static final byte[] iv = new byte[16]; // Initialization vector. Required in CBC mode.

    @Nullable
    public static String decryptAES(String base64EncodedString, byte[] keyBytes) {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        return decryptAES(base64EncodedString, key);
    }

    @Nullable
    public static String encryptAES(String plaintext, byte[] keyBytes) {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        return encryptAES(plaintext, key);
    }

    @Nullable
    public static String decryptAES(String base64EncodedString, SecretKey key) {
        // Blank input or a key whose algorithm is not "AES" returns null before any cipher is
        // created.
        if (StringUtils.isNullOrWhiteSpace(base64EncodedString) || !key.getAlgorithm().equals("AES")) {
            return null;
        }
        // Only 16- or 32-byte keys pass, so a 24-byte key returns null here.
        if (key.getEncoded().length != 16 && key.getEncoded().length != 32) {
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

            // NO_WRAP matches the format encryptAES produces.
            byte[] cipherText = Base64.decode(base64EncodedString, Base64.NO_WRAP);

            // doFinal also removes the padding. A wrong key usually fails the padding check, and
            // the resulting BadPaddingException yields null.
            byte[] result = cipher.doFinal(cipherText);
            return new String(result, StandardCharsets.UTF_8);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static String encryptAES(String plaintext, SecretKey key) {
        // Same checks as decryptAES, so empty or whitespace-only plaintext yields null rather than
        // ciphertext.
        if (StringUtils.isNullOrWhiteSpace(plaintext) || !key.getAlgorithm().equals("AES")) {
            return null;
        }
        if (key.getEncoded().length != 16 && key.getEncoded().length != 32) {
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

            byte[] bytesToEncrypt = plaintext.getBytes(StandardCharsets.UTF_8);
            byte[] encryptedBytes = cipher.doFinal(bytesToEncrypt);
            // Output is one Base64 line, which decryptAES accepts directly.
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] ComputeHash(byte[] bytIn) throws NoSuchAlgorithmException {
        // Returns a 20-byte SHA-1 digest of the whole array; bytIn must not be null.
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(bytIn, 0, bytIn.length);
        return sha1.digest();
    }

    @Nullable
    public static String descrambleAES(String base64EncodedString) {
        try {
            // A NoSuchAlgorithmException from key derivation becomes null, matching the null that
            // decryptAES returns for its own failures.
            return decryptAES(base64EncodedString, getKeyBytes(getScrambleKey()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static String scrambleAES(String plaintext) {
        try {
            // Same key derivation as descrambleAES, so values scrambled here descramble there
            // under the same build key and review-mode state.
            return encryptAES(plaintext, getKeyBytes(getScrambleKey()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets a 16 byte array (128 bits) to use as an AES key, derived deterministically from the
     * input bytes with SHA-1 hashes
     *
     * @param bytIn The scramble key from BuildConfig
     * @return The bytes for the generated AES key
     * @throws NoSuchAlgorithmException If a SHA1 algorithm is not found
     */
    private static byte[] getKeyBytes(byte[] bytIn) throws NoSuchAlgorithmException {
        byte[] o = new byte[64];
        byte[] i = new byte[64];
        byte[] bytResult;
        byte[] bytKey = null;

        bytResult = ComputeHash(bytIn);

        // Builds two 64-byte blocks. In i, the first 20 bytes are 0x36 XOR the digest and the
        // other 44 stay 0x36. In o, the same pattern uses 0x5c.
        for (int intIndex = 0; intIndex < 64; intIndex++) {
            i[intIndex] = 0x36;
            o[intIndex] = 0x5c;

            if (intIndex < bytResult.length) {
                i[intIndex] ^= bytResult[intIndex];
                o[intIndex] ^= bytResult[intIndex];
            }
        }

        bytResult = ComputeHash(i);

        byte[] sha512Result = ComputeHash(o);

        int totalLength = bytResult.length + sha512Result.length;
        byte[] tmpBytKey = new byte[totalLength];

        System.arraycopy(bytResult, 0, tmpBytKey, 0, bytResult.length);
        System.arraycopy(tmpBytKey, 0, tmpBytKey, bytResult.length, sha512Result.length);

        bytKey = new byte[16];
        // Both digests are 20 bytes, so totalLength is 40 and intCopyLength is 16. The key is
        // therefore the first 16 bytes of the SHA-1 of i.
        int intCopyLength = Math.min(totalLength, 16);
        System.arraycopy(tmpBytKey, 0, bytKey, 0, intCopyLength);

        return bytKey;
    }

    private static byte[] getScrambleKey() {
        IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The standard key is used only when the application component exists and reports review
        // mode; otherwise the regular key is returned.
        if (iApplicationComponentAPI != null && iApplicationComponentAPI.isAppReviewModeEnabled()) {
            return BuildConfig.WP_STANDARD_SCRAMBLE_KEY;
        }
        return BuildConfig.WP_SCRAMBLE_KEY;
    }
}
