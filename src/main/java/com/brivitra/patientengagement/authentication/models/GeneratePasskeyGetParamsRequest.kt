/*
 * Holds four optional strings, each written to and read from JSON by Gson under the capitalized
 * key named in its SerializedName annotation.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so an empty instance can be built first and filled later through
 * the mutable properties.
 */
data class GeneratePasskeyGetParamsRequest(
        /** Application ID. **/
        @SerializedName("AppId")
        var appId: String? = null,
        /** Device ID. **/
        @SerializedName("DeviceId")
        var deviceId: String? = null,
        /** Login Identifier. **/
        @SerializedName("LoginIdentifier")
        var loginIdentifier: String? = null,
        /** Website Name. **/
        @SerializedName("WebsiteName")
        var websiteName: String? = null,
)
