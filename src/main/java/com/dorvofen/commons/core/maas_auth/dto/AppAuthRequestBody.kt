/*
 * JSON body for app sign-in; Moshi writes the key as access_key.
 */
package com.dorvofen.commons.core.maas_auth.dto

import com.squareup.moshi.Json

data class AppAuthRequestBody(
    @Json(name = "access_key")
    val accessKey: String
)
