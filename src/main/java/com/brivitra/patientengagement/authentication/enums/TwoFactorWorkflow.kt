package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName

/**
 * The two-factor workflow a screen runs in: a login (with or without choosing a delivery method),
 * the enrollment required at login, or opting in or out from the account settings after login.
 */
enum class TwoFactorWorkflow(val value: Int) {
    @SerializedName("0")
    UNKNOWN(0),

    @SerializedName("1")
    LOGIN(1),

    @SerializedName("2")
    LOGIN_WITHOUT_DELIVERY_SELECTION(2),

    @SerializedName("3")
    ENROLLMENT(3),

    @SerializedName("4")
    OPT_IN(4),

    @SerializedName("5")
    OPT_OUT(5);

    /**
     * Opting in or out happens from the account settings of a logged-in user.
     */
    fun isPostLoginWorkflow(): Boolean = this == OPT_IN || this == OPT_OUT

    /**
     * Both login workflows verify a code as part of logging in.
     */
    fun isLoginWorkflow(): Boolean = this == LOGIN || this == LOGIN_WITHOUT_DELIVERY_SELECTION
}
