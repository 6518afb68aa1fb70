package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName

/**
 * Whether the user is opted in to two-factor authentication after an opt-in status update.
 */
enum class TwoFactorOptInStatus(val value: Int) {
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    OptedIn(1),

    @SerializedName("2")
    OptedOut(2);
}
