/*
 * Auth reply body; Moshi's Kotlin adapter rejects JSON lacking a token.
 */
package com.dorvofen.commons.core.maas_auth.dto

data class MaasAuthResponse(
    val message: String?,
    val token: String
)
