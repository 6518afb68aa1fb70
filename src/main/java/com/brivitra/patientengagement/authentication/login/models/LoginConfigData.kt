/*
 * Holds the login settings that Gson fills from the JSON keys named in each SerializedName
 * annotation. Push notification details arrive wrapped in a nested response object, and the
 * pushNotificationDetails getter unwraps it, giving null when that wrapper is absent.
 * remoteProxyFollowUpRequired is the only var, so it alone can be changed after parsing.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.models.GetPushNotificationDetailsResponse
import com.brivitra.patientengagement.authentication.models.PushNotificationDetails
import com.google.gson.annotations.SerializedName

/**
 * A data class to represent Login configuration. This will contain all of the data needed for logging into the application.
 */
data class LoginConfigData(
        @SerializedName("AllowTrustedDevices")
        val allowTrustedDevices: Boolean,
        @SerializedName("CanRedirectToPasswordReset")
        val canRedirectToPasswordReset: Boolean,
        @SerializedName("MaskedEmail")
        val maskedEmail: String?,
        @SerializedName("MaskedPhone")
        val maskedPhone: String?,
        @SerializedName("MaxPasswordResetTriesReached")
        val maxPasswordResetTriesReached: Boolean,
        @SerializedName("SamlToken")
        val samlToken: String?,
        @SerializedName("TermsConditions")
        val termsConditions: String?,
        @SerializedName("TwoFactorAllowedDestinations")
        val twoFactorAllowedDestinations: String?,
        @SerializedName("RemoteProxyFollowUpRequired")
        var remoteProxyFollowUpRequired: Boolean,
        @SerializedName("TwoFactorStatus")
        val twoFactorStatus: TwoFactorAuthenticationStatus,
        @SerializedName("PushNotificationDetails")
        private val _pushNotificationDetailsResponse: GetPushNotificationDetailsResponse? = null
) {

    /**
     * Gives an empty configuration: every flag false, every string null, two-factor status
     * Unknown, and the push wrapper left at its null default, so pushNotificationDetails returns
     * null. Gson can build instances through this constructor, in which case keys missing from the
     * JSON keep these values.
     */
    constructor() : this(false, false, null, null, false, null, null, null, false, TwoFactorAuthenticationStatus.Unknown)

    /**
     * Returns the push notification data if it exists within the response.
     */
    val pushNotificationDetails: PushNotificationDetails?
        get() = _pushNotificationDetailsResponse?.pushDetails
}
