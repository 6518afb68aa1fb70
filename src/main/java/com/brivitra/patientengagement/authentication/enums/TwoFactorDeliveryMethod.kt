package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName

/**
 * Where a two-factor code is delivered: by text message, by email, or read from an authenticator
 * app (TOTP).
 */
enum class TwoFactorDeliveryMethod(val value: Int) {
    @SerializedName("0")
    None(0),

    @SerializedName("1")
    SMS(1),

    @SerializedName("2")
    Email(2),

    @SerializedName("3")
    TOTP(3);
}
