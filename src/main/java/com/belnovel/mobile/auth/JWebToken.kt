/*
 * Splits a header.payload.signature token string and verifies its SHA256withRSA signature with the
 * given public key, over the header and payload exactly as they appear in the string. The payload
 * JSON is decoded once in init. getPayload runs the signature check before returning it, while
 * isValid also needs any "exp" to lie in the future and turns every failure into false.
 */
package com.belnovel.mobile.auth

import android.util.Base64
import org.json.JSONObject
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.util.Calendar

internal class JWebToken constructor(tokenString: String, private val publicKey: PublicKey) {
    private val encodedHeader: String
    private val payloadString: String
    private val jsonPayload: JSONObject
    private val signature: String

    init {
        // Trailing empty segments are dropped, so "h.p." leaves two segments and is rejected,
        // while "h.p.s" gives three.
        val segments = tokenString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (segments.size == 3) {
            this.encodedHeader = segments[0]
            this.payloadString = segments[1]
            // The payload is decoded before any signature check, so bad Base64 or JSON makes the
            // constructor throw.
            this.jsonPayload = JSONObject(Base64.decode(payloadString, Base64.URL_SAFE).toString(Charsets.UTF_8))

            this.signature = segments[2]
            require(signature.count() > 0) { "Token does not contain required signature" }
        } else {
            throw IllegalArgumentException("Invalid Token format")
        }
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeyException::class, SignatureException::class)
    fun getPayload(): JSONObject {
        val signatureBytes = Base64.decode(signature, Base64.URL_SAFE)
        verifySignatureFor(publicKey, encodedHeader, payloadString, signatureBytes)
        return jsonPayload
    }

    fun isValid(): Boolean {
        // Any exception, such as a Base64 decode failure or a non-numeric "exp", yields false.
        return try {
            val signatureBytes = Base64.decode(signature, Base64.URL_SAFE)
            if (!verifySignatureFor(publicKey, encodedHeader, payloadString, signatureBytes)) {
                return false
            }
            if(jsonPayload.has("exp")){
                val expiryEpoch = jsonPayload.getLong("exp") // seconds since Jan. 1 1970
                // Milliseconds are truncated to whole seconds to match "exp". With exp 1000 and a
                // clock at 999.9 s, 1000 > 999 gives true, and at exactly 1000 s the strict
                // comparison gives false.
                val currentEpoch = Calendar.getInstance().timeInMillis/1000
                expiryEpoch > currentEpoch
            }else{
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    override fun toString(): String {
        // Rebuilds the token string from its three stored segments.
        return listOf(encodedHeader, payloadString, signature).joinToString(".")
    }

    private companion object {
        private fun verifySignatureFor(
            key: PublicKey,
            encodedHeader: String,
            encodedPayload: String,
            signatureBytes: ByteArray
        ): Boolean {
            // The signed bytes are the still-encoded header and payload joined by a dot, not their
            // decoded contents.
            val dataBytes = listOf(encodedHeader, encodedPayload).joinToString(".").toByteArray()
            return verifySignatureFor(key, dataBytes, signatureBytes)
        }

        private fun verifySignatureFor(key: PublicKey, data: ByteArray, signatureBytes: ByteArray): Boolean {
            // A new Signature object is made for each check, so calls share no verifier state.
            val signature = Signature.getInstance("SHA256withRSA")
            signature.initVerify(key)
            signature.update(data)
            return signature.verify(signatureBytes)
        }
    }
}
