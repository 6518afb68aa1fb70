package com.dorvofen.commons.core.jwt.model

/**
 * A parsed JWT: value is the raw token text as issued, the rest is read from its payload.
 */
data class Jwt(
    val value: String,
    val expirationDateInMillis: Long,
    val clientId: String?,
    val orgId: Long?
) {
    /**
     * True from the expiration instant on.
     */
    val isExpired: Boolean
        get() = System.currentTimeMillis() >= expirationDateInMillis

    fun asBearerToken(): String = "Bearer $value"
}
