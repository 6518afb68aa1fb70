/*
 * Turns a raw JWT string into a Jwt model. It Base64-decodes the token's middle segment and parses
 * that JSON with Moshi into JwtPayload. Null or blank input yields null, while malformed tokens or
 * payloads throw.
 */
package com.dorvofen.commons.core.jwt.adapter

import android.util.Base64
import com.dorvofen.commons.core.jwt.dto.JwtPayload
import com.dorvofen.commons.core.jwt.model.Jwt
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.UnsupportedEncodingException

class JwtAdapter {
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val payloadAdapter = moshi.adapter(JwtPayload::class.java)

    fun adaptFromString(token: String?): Jwt? {
        if (token.isNullOrBlank()) return null

        val payload = decodePayloadJson(token)

        val jwtPayload = payloadAdapter.fromJson(payload)
            ?: throw Exception("Failed to parse JWT payload.")

        return Jwt(
            value = token,
            expirationDateInMillis = jwtPayload.expirationDateInSeconds * 1000,
            clientId = jwtPayload.clientId,
            orgId = jwtPayload.orgId
        )
    }

    /**
     * Decodes the Base64 URL-safe payload section of a JWT into its JSON text.
     */
    private fun decodePayloadJson(jwt: String): String {
        // Splits on literal dots; a JWT has exactly header, payload and signature, so any other
        // segment count is rejected.
        val parts = jwt.split("\\.".toRegex()).toTypedArray()
        if (parts.size != 3) {
            throw Exception("JWT in unexpected format.")
        }

        val payloadBytes: ByteArray = Base64.decode(parts[1], Base64.URL_SAFE)
            ?: throw UnsupportedEncodingException("Invalid JWT.")

        return String(payloadBytes)
    }
}
