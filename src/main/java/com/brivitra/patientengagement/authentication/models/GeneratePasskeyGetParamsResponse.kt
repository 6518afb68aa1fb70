/*
 * Holds a passkey get-params response whose fields Gson maps from keys such as Challenge, RpId and
 * AllowCredentials, and also keeps the session affinity cookie handed over through the header
 * listener method.
 */
package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.webservice.processor.MyChartResponseProcessor
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A class for holding a generate passkey get params response
 */
data class GeneratePasskeyGetParamsResponse(
    @SerializedName("Attestation")
    var attestation: String? = null,

    @SerializedName("Challenge")
    var challenge: String? = null,

    @SerializedName("RpId")
    var rpId: String? = null,

    @SerializedName("Timeout")
    var timeout: Int? = null,

    @SerializedName("UserVerification")
    var userVerification: String? = null,

    @SerializedName("AllowCredentials")
    var allowCredentials: List<PasskeyCredentialDescriptor>? = null,

    @SerializedName("Expiration")
    var expiration: Date? = null,

    /**
     * Response header property for tracking Server assigned Session Affinity Cookie.
     */
    var sessionAffinityCookieFromResponse: String? = null
) : MyChartResponseProcessor.IResponseHeaderListener {
    /**
     * Implements the processor's header listener; the value is stored exactly as passed, so a null
     * argument overwrites any cookie recorded earlier.
     */
    override fun setSessionAffinityCookie(sessionAffinityCookie: String?) {
        sessionAffinityCookieFromResponse = sessionAffinityCookie
    }
}
