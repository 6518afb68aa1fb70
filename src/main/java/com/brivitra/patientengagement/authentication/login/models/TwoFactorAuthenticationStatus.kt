/*
 * Maps numeric two-factor status codes to named states, both from JSON through the serialized
 * names and from integers through getEnum.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

enum class TwoFactorAuthenticationStatus (val value: Int) {

    /**
     * Each serialized name mirrors the entry's value, so JSON and integer lookups agree.
     */
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    CodeSent(1),

    @SerializedName("2")
    NotRequired(2),

    @SerializedName("3")
    NoDestinations(3),

    @SerializedName("4")
    InvalidDestination(4),

    @SerializedName("5")
    Disabled(5),

    @SerializedName("6")
    MustChooseDestination(6),

    @SerializedName("7")
    CouldNotObtainLock(7),

    @SerializedName("8")
    EnrollmentRequired(8),

    @SerializedName("9")
    ObtainTOTP(9),

    @SerializedName("10")
    LaunchActivity(10);

    companion object {
        /**
         * Scans the entries in order for a matching value; an unmatched code such as 42 returns
         * Unknown instead of throwing.
         */
        fun getEnum(value: Int): TwoFactorAuthenticationStatus {
            return entries.firstOrNull{ twoFactorAuthenticationStatus -> twoFactorAuthenticationStatus.value == value } ?: Unknown
        }
    }
}
