/*
 * JSON body for user sign-in, sent with keys username and password.
 */
package com.dorvofen.commons.core.maas_auth.dto

data class UserAuthRequestBody(
    val username: String,
    val password: String
)
