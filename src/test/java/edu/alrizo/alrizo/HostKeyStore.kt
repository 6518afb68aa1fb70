package edu.alrizo.alrizo

import android.security.keystore.KeyGenParameterSpec
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.security.AlgorithmParameters
import java.security.spec.MGF1ParameterSpec
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.KeyGenerator
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The device's "AndroidKeyStore" for runs under Robolectric, which has none: AES keys and RSA key pairs made for a
 * KeyGenParameterSpec alias are kept in memory for the run and handed back by alias (the encrypted
 * preferences of the device SDK and the app's secure storage ask for them; the portal keeps its sign-in token under
 * an RSA pair, its public key in a certificate of the alias). As on a device, a pair's private key doesn't leave the
 * store (it has no encoding), and the store's RSA OAEP with SHA-256 given no parameters takes SHA-1 for MGF1.
 */
class HostKeyStore : Provider("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for Robolectric runs") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
        put("KeyPairGenerator.RSA", RsaGenerator::class.java.name)
        put("Cipher.RSA/ECB/OAEPWithSHA-256AndMGF1Padding", OaepCipher::class.java.name)
        // This attribute lets JCA delayed provider selection offer this cipher for StoreKey
        // instances, so a private key from the store reaches OaepCipher even when no provider is
        // named.
        put("Cipher.RSA/ECB/OAEPWithSHA-256AndMGF1Padding SupportedKeyClasses", StoreKey::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) {}
        override fun engineLoad(param: java.security.KeyStore.LoadStoreParameter?) {}
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) {}
        /**
         * The password is ignored. An RSA alias yields its StoreKey and an AES alias its
         * SecretKey; an unknown alias yields null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = certificates[alias]?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String): Certificate? = certificates[alias]
        /**
         * Private keys come back as PrivateKeyEntry with their one-certificate chain; AES keys
         * fall through to KeyStoreSpi's default, which builds the entry from engineGetKey.
         */
        override fun engineGetEntry(alias: String, protection: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            (keys[alias] as? PrivateKey)?.let { KeyStore.PrivateKeyEntry(it, engineGetCertificateChain(alias)) } ?: super.engineGetEntry(alias, protection)
        /**
         * Reports the time of the call, not when the key was made.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        /**
         * The chain is ignored, so a key set this way has no certificate unless a generator stored
         * one under the same alias.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        /**
         * Clears both maps so a deleted RSA alias leaves no stale certificate behind.
         */
        override fun engineDeleteEntry(alias: String) { keys.remove(alias); certificates.remove(alias) }
        /**
         * toList copies the aliases, so later inserts or deletes do not disturb an enumeration in
         * progress.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        /**
         * A key needs an alias, which only a KeyGenParameterSpec provides; bare sizes are refused.
         */
        override fun engineInit(random: SecureRandom?) = throw IllegalStateException("a KeyGenParameterSpec is needed")
        /**
         * A null or non-KeyGenParameterSpec argument fails the cast and throws.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw IllegalStateException("a KeyGenParameterSpec is needed")

        override fun engineGenerateKey(): SecretKey {
            val spec = spec ?: throw IllegalStateException("not initialised")
            val generator = KeyGenerator.getInstance("AES", "SunJCE")
            // An unset size is not positive and gives a 256-bit key; a spec with 128 gives 128.
            generator.init(if (spec.keySize > 0) spec.keySize else 256)
            // A later key under the same alias replaces the earlier one.
            return generator.generateKey().also { keys[spec.keystoreAlias] = it }
        }
    }

    class RsaGenerator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) = throw IllegalStateException("a KeyGenParameterSpec is needed")
        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }

        override fun generateKeyPair(): KeyPair {
            val spec = spec ?: throw IllegalStateException("not initialised")
            val generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign")
            generator.initialize(if (spec.keySize > 0) spec.keySize else 2048)
            // Both maps share the alias: keys holds the wrapped private key, certificates holds
            // the public key for encrypting.
            return generator.generateKeyPair().also { keys[spec.keystoreAlias] = StoreKey(it.private); certificates[spec.keystoreAlias] = KeyCertificate(it.public) }
        }
    }

    /** A pair's private key as the store hands it out: usable by the store's cipher only. */
    class StoreKey(val key: PrivateKey) : PrivateKey {
        override fun getAlgorithm(): String = key.algorithm
        override fun getFormat(): String? = null
        override fun getEncoded(): ByteArray? = null
    }

    /** The store's RSA OAEP with SHA-256 for its private keys; with no parameters, MGF1 takes SHA-1 (the JDK's takes SHA-256). */
    class OaepCipher : CipherSpi() {
        /**
         * A generic OAEP cipher whose digests come entirely from the spec passed at init.
         */
        private val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE")
        /**
         * SHA-256 for the OAEP hash, SHA-1 for MGF1, and an empty label.
         */
        private val default = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
        private fun init(mode: Int, key: Key, spec: AlgorithmParameterSpec?, random: SecureRandom?) =
            cipher.init(mode, (key as? StoreKey)?.key ?: key, spec ?: default, random)

        /**
         * Mode and padding are fixed by the registered transformation name, so requests to change
         * them are ignored.
         */
        override fun engineSetMode(mode: String?) {}
        override fun engineSetPadding(padding: String?) {}
        override fun engineGetBlockSize() = 0
        override fun engineGetOutputSize(inputLen: Int) = cipher.getOutputSize(inputLen)
        override fun engineGetIV(): ByteArray? = null
        override fun engineGetParameters(): AlgorithmParameters? = cipher.parameters
        override fun engineInit(mode: Int, key: Key, random: SecureRandom?) = init(mode, key, null, random)
        override fun engineInit(mode: Int, key: Key, spec: AlgorithmParameterSpec?, random: SecureRandom?) = init(mode, key, spec, random)
        /**
         * Parameters read back from cipher.parameters round-trip through an OAEPParameterSpec;
         * null parameters fall back to the default.
         */
        override fun engineInit(mode: Int, key: Key, params: AlgorithmParameters?, random: SecureRandom?) =
            init(mode, key, params?.getParameterSpec(OAEPParameterSpec::class.java), random)
        /**
         * RSA works on the whole message, so the delegate buffers input here and produces the real
         * output at doFinal.
         */
        override fun engineUpdate(input: ByteArray, offset: Int, len: Int): ByteArray? = cipher.update(input, offset, len)
        override fun engineUpdate(input: ByteArray, offset: Int, len: Int, output: ByteArray, outOffset: Int) = cipher.update(input, offset, len, output, outOffset)
        override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int): ByteArray = cipher.doFinal(input, offset, len)
        override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int, output: ByteArray, outOffset: Int) = cipher.doFinal(input, offset, len, output, outOffset)
    }

    /** The certificate of a pair's alias: it carries the public key (nothing here checks a signature). */
    class KeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey() = key
        /**
         * Returns the public key's own encoding, not a certificate encoding.
         */
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey?) = throw UnsupportedOperationException()
        override fun verify(key: PublicKey?, sigProvider: String?) = throw UnsupportedOperationException()
        override fun toString() = "certificate of $key"
    }

    companion object {
        /**
         * Shared by every Store and generator instance and kept until deleted, so keys made in one
         * place can be read in another.
         */
        private val keys = mutableMapOf<String, Key>()
        private val certificates = mutableMapOf<String, Certificate>()

        fun install() {
            // Security.addProvider appends at the lowest priority; the null check keeps repeated
            // calls from registering a second copy.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(HostKeyStore())
        }
    }
}
