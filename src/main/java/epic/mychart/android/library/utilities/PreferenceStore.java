/*
 * Generates 2048-bit RSA key pairs inside the Android keystore under caller-chosen aliases, then
 * encrypts with a pair's public key and decrypts with its private key using RSA-OAEP. Key creation
 * goes through createKeyPair, which skips generation when the alias already exists. Encryption and
 * decryption look keys up by alias through a lazily cached keystore that is reloaded on each
 * lookup. Failures are mapped to the nested exception types so callers can tell missing keys,
 * cipher setup problems and crypto failures apart. getBiometricCipher prepares a decrypt-mode
 * cipher for a fixed alias and removes that key when it turns out to be invalidated.
 */
package epic.mychart.android.library.utilities;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Creates RSA key pairs in the AndroidKeyStore and uses them to encrypt and decrypt data.
 */
public class PreferenceStore {
    /**
     * Created on first use by getKeyPairGenerator and reused for every later generation; each
     * generation re-initializes it with the new spec.
     */
    private static KeyPairGenerator keyPairGenerator;
    /**
     * Lazily obtained keystore shared by every lookup and generation except deleteKey, which opens
     * its own instance.
     */
    private static KeyStore keyStore;

    /**
     * These exception types carry no message or cause, so callers can only distinguish failures by
     * type.
     */
    public static class KeyGenerationException extends Exception { }
    public static class KeyNotFoundException extends Exception { }
    public static class CipherCreationException extends Exception { }
    public static class EncryptionException extends Exception { }
    public static class DecryptionException extends Exception { }

    /**
     * When requireBiometrics is true the key needs user authentication before use and is
     * invalidated when a new biometric is enrolled; when false neither restriction applies.
     * Because createKeyPair returns early for an existing alias, calling again with a different
     * flag leaves the old key and its settings in place.
     */
    public static void createKey(final String keyAlias, final boolean requireBiometrics) throws KeyGenerationException, KeyStoreException {
        final KeyGenParameterSpec.Builder builder =
                new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setKeySize(2048);

        builder.setInvalidatedByBiometricEnrollment(requireBiometrics);
        builder.setUserAuthenticationRequired(requireBiometrics);
        createKeyPair(keyAlias, builder.build());
    }

    /**
     * Unlike createKey, this spec declares only the SHA-1 digest, which is the digest
     * decryptOaepSha1 passes in its OAEP parameters.
     */
    public static void createKeyWithoutAuth(final String keyAlias) throws KeyGenerationException, KeyStoreException {
        final KeyGenParameterSpec.Builder builder =
                new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setDigests(KeyProperties.DIGEST_SHA1)
                        .setKeySize(2048);

        builder.setInvalidatedByBiometricEnrollment(false);
        builder.setUserAuthenticationRequired(false);
        createKeyPair(keyAlias, builder.build());
    }

    public static void deleteKey(final String alias) throws KeyStoreException {
        final KeyStore mKeyStore;
        try {
            // Uses a fresh instance rather than the cached one.
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (final KeyStoreException kse) {
            throw new KeyStoreException("Failed to get instance of KeyStore", kse);
        }
        try {
            mKeyStore.load(null);
        } catch (final Exception e) {
            throw new KeyStoreException("Failed to load KeyStore", e);
        }

        // Errors getting or loading the keystore propagate as KeyStoreException, but failure to
        // remove the entry itself is swallowed.
        try {
            mKeyStore.deleteEntry(alias);
        } catch (final KeyStoreException ignored) {
            // Deleting is best effort
        }
    }

    public static PublicKey getPublicKey(final String keyAlias) throws KeyNotFoundException, KeyStoreException {
        final KeyStore mKeyStore = getKeyStore();
        try {
            mKeyStore.load(null); // Load the AndroidKeyStore for use
            final Certificate certificate = mKeyStore.getCertificate(keyAlias);
            // A null certificate means no entry exists under the alias.
            if (certificate == null) {
                throw new KeyNotFoundException();
            }
            final PublicKey publicKey = certificate.getPublicKey();
            // Rebuilds the key from its X.509 encoded bytes through a KeyFactory, so callers
            // receive a new RSA key object built from the encoding rather than the certificate's
            // own instance.
            final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey.getEncoded());
            final KeyFactory keyFactory = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
            return keyFactory.generatePublic(keySpec);
        } catch (CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new KeyStoreException();
        } catch (final InvalidKeySpecException e) {
            throw new KeyNotFoundException();
        }
    }

    /**
     * With a 2048-bit key the output is 256 bytes, and with SHA-256 as the OAEP digest the
     * plaintext can be at most 256 - 2*32 - 2 = 190 bytes; doFinal rejects longer input.
     */
    public static byte[] encryptOaepSha256(final String keyAlias, final byte[] plaintext) throws EncryptionException, KeyNotFoundException, KeyStoreException {
        try {
            final Cipher cipher = createOaepSha256Cipher();
            // SHA-256 is the OAEP digest and MGF1 uses SHA-1; a ciphertext only decrypts under the
            // same digest pair.
            final AlgorithmParameterSpec spec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);

            // KeyNotFoundException and KeyStoreException from getPublicKey are not in the catch
            // list, so they pass through unchanged.
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(keyAlias), spec);
            final byte[] encryptedData = cipher.doFinal(plaintext);
            return encryptedData;
        } catch (CipherCreationException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            throw new EncryptionException();
        }
    }

    public static byte[] decryptOaepSha256(final String keyAlias, final byte[] encryptedData) throws DecryptionException, KeyNotFoundException, KeyStoreException {
        try {
            final Cipher cipher = createOaepSha256Cipher();
            final PrivateKey privateKey = getPrivateKey(keyAlias);
            // A missing alias yields null from getPrivateKey, reported here as
            // KeyNotFoundException rather than a decryption failure.
            if (privateKey == null) {
                throw new KeyNotFoundException();
            }

            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return doCipherFinal(encryptedData, cipher);
        } catch (CipherCreationException | InvalidKeyException e) {
            throw new DecryptionException();
        }
    }

    public static byte[] decryptOaepSha1(final String keyAlias, final byte[] encryptedData) throws DecryptionException, KeyNotFoundException, KeyStoreException {
        try {
            final Cipher cipher = createOaepSha1Cipher();
            // Explicit SHA-1 for both the OAEP digest and MGF1; with a 2048-bit key the original
            // plaintext was at most 256 - 2*20 - 2 = 214 bytes.
            final AlgorithmParameterSpec spec = new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            final PrivateKey privateKey = getPrivateKey(keyAlias);
            if (privateKey == null) {
                throw new KeyNotFoundException();
            }

            cipher.init(Cipher.DECRYPT_MODE, privateKey, spec);
            return doCipherFinal(encryptedData, cipher);
        } catch (CipherCreationException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            throw new DecryptionException();
        }
    }

    /**
     * Do a cipher final, converting any exceptions to a DecryptionException.
     */
    public static byte[] doCipherFinal(final byte[] bytes, final Cipher cipher) throws DecryptionException {
        try {
            // Every exception, including bad padding from a wrong key or altered input, becomes
            // DecryptionException with the cause dropped.
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new DecryptionException();
        }
    }

    private static KeyStore getKeyStore() throws KeyStoreException {
        // Returns the cached instance without loading it; every caller calls load(null) itself
        // before reading entries.
        if (keyStore != null) {
            return keyStore;
        }

        keyStore = KeyStore.getInstance("AndroidKeyStore");
        return keyStore;
    }

    private static Cipher createOaepSha1Cipher() throws CipherCreationException {
        try {
            // The transformation carries no digest names, so decryptOaepSha1 supplies the SHA-1
            // parameters explicitly at init.
            return Cipher.getInstance("RSA/ECB/OAEPPadding");
        } catch (Exception e) {
            throw new CipherCreationException();
        }
    }

    private static Cipher createOaepSha256Cipher() throws CipherCreationException {
        try {
            // Used by both SHA-256 paths and by getBiometricCipher; any provider error is replaced
            // by CipherCreationException.
            return Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        } catch (Exception e) {
            throw new CipherCreationException();
        }
    }

    private static KeyPairGenerator getKeyPairGenerator() throws KeyGenerationException {
        if (keyPairGenerator != null) {
            return keyPairGenerator;
        }

        try {
            // Bound to the AndroidKeyStore provider, so each generated pair is stored in that
            // keystore under the alias named in its spec.
            keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            return keyPairGenerator;
        } catch (Exception e) {
            throw new KeyGenerationException();
        }
    }

    private static PrivateKey getPrivateKey(final String keyAlias) throws KeyNotFoundException, KeyStoreException {
        try {
            final KeyStore mKeyStore = getKeyStore();
            mKeyStore.load(null); // Load the AndroidKeyStore for use
            // The cast assumes the alias holds a key pair entry.
            final KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(keyAlias, null);
            // No entry under the alias gives null, which the decrypt methods turn into
            // KeyNotFoundException.
            if (keyEntry == null){
                return null;
            }
            return keyEntry.getPrivateKey();
        } catch (CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new KeyStoreException();
        } catch (final UnrecoverableEntryException e) {
            throw new KeyNotFoundException();
        }
    }

    private static void createKeyPair(final String keyAlias, final AlgorithmParameterSpec spec) throws KeyGenerationException, KeyStoreException {
        final KeyStore mKeyStore = getKeyStore();
        keyStore = mKeyStore;

        // Check to see if the Key has already been generated and stored
        try {
            mKeyStore.load(null); // Load the AndroidKeyStore for use
            final boolean containsAlias = mKeyStore.containsAlias(keyAlias);
            // An existing alias is kept as is, so repeated calls never replace a key, even when
            // the new spec differs.
            if (containsAlias) {
                return;
            }

            // Generate the Key Pair with the expected KeyGenParameterSpec
            final KeyPairGenerator mKeyPairGenerator = getKeyPairGenerator();
            keyPairGenerator = mKeyPairGenerator;
            mKeyPairGenerator.initialize(spec);

            // The returned pair is discarded because the provider has stored it under the spec's
            // alias, and later lookups go through the keystore.
            mKeyPairGenerator.generateKeyPair();
        } catch (final Exception e) {
            // Any failure here, including keystore load errors, becomes KeyGenerationException;
            // only a KeyStoreException from getKeyStore, which runs outside this try, escapes as
            // that type.
            throw new KeyGenerationException();
        }
    }

    /**
     * Encodes a public key into a Base64 encoded string, removing line breaks and other ASN.1
     * encoding.
     *
     * @param key the public key to encode.
     * @return a Base64 encoded string.
     */
    public static String encodePublicKey(final PublicKey key) {
        try {
            // SubjectPublicKeyInfo wraps an algorithm identifier around the key bits;
            // parsePublicKey unwraps it to the inner public key structure, and only that
            // structure's DER encoding is kept.
            final SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(key.getEncoded());
            final byte[] rawEncodedData = subjectPublicKeyInfo.parsePublicKey().getEncoded();

            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so removing
            // newlines yields one continuous string.
            return Base64.encodeToString(rawEncodedData, Base64.DEFAULT).replace("\n", "");
        } catch (final IOException ignored) {}

        // Reached only when the key bytes cannot be parsed.
        return null;
    }

    public static Cipher getBiometricCipher() throws KeyPermanentlyInvalidatedException, KeyStoreException {
        try {
            final KeyStore mKeyStore = getKeyStore();
            mKeyStore.load(null); // Load the AndroidKeyStore for use

            final Optional<PrivateKey> privateKey = Optional.ofNullable((KeyStore.PrivateKeyEntry) mKeyStore.getEntry("MyChart_BiometricTokenKey", null))
                    .map(KeyStore.PrivateKeyEntry::getPrivateKey);

            // A missing entry is reported as KeyPermanentlyInvalidatedException, the same type the
            // platform uses for an invalidated key, so both cases take the deletion path below.
            if (!privateKey.isPresent()) {
                throw new KeyPermanentlyInvalidatedException("Private Key missing");
            }

            final Cipher cipher = PreferenceStore.createOaepSha256Cipher();
            // init is where the platform throws KeyPermanentlyInvalidatedException for a key
            // invalidated by biometric enrollment changes.
            cipher.init(Cipher.DECRYPT_MODE, privateKey.get());

            return cipher;

        } catch (final KeyPermanentlyInvalidatedException ex) {
            // Deleting the entry before rethrowing means the next createKey call for this alias
            // generates a fresh pair instead of returning early on the existing one.
            deleteKey("MyChart_BiometricTokenKey");
            throw ex;
        } catch (final Exception e) {
            // Other failures are wrapped and rethrown through sneakyThrow, so a checked Exception
            // leaves the method without being declared; the throw keyword only satisfies the
            // compiler, as sneakyThrow never returns.
            throw sneakyThrow(new Exception("Unable to retrieve biometric login cipher", e));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable is
        // thrown as is, while the caller infers T as an unchecked type.
        throw (T) thrown;
    }
}
