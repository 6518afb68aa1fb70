/*
 * Moshi DTO for JWT claims; exp is required, while client_id and org_id default to null.
 */
package com.dorvofen.commons.core.jwt.dto

import com.squareup.moshi.Json

data class JwtPayload(
    @Json(name = "exp")
    val expirationDateInSeconds: Long,

    @Json(name = "client_id")
    val clientId: String? = null,

    @Json(name = "org_id")
    val orgId: Long? = null
)
