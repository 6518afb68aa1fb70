package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a two-factor code being checked.
 */
enum class TwoFactorAuthenticationStatus(val value: Int) {
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Success(1),

    @SerializedName("2")
    IncorrectCode(2),

    @SerializedName("3")
    AccountDisabled(3),

    @SerializedName("4")
    MustLogout(4);
}
