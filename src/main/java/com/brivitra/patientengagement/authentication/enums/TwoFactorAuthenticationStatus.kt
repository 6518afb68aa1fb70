package com.brivitra.patientengagement.authentication.enums

import android.content.Context
import com.brivitra.patientengagement.authentication.R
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

    /**
     * The title of the dialog shown when the code check ends the session; empty for the other
     * statuses, which are shown without a title.
     */
    fun getTitleForErrorMessage(context: Context?): String = when (this) {
        AccountDisabled, MustLogout -> context?.getString(R.string.wp_two_factor_error_must_logout_title).orEmpty()
        else -> ""
    }

    /**
     * The message for a failed code check: the session ends for a disabled account or a forced
     * logout, otherwise the user may try again.
     */
    fun getErrorMessage(context: Context?, workflow: TwoFactorWorkflow?): String = when (this) {
        AccountDisabled, MustLogout -> context?.getString(R.string.wp_two_factor_error_must_logout_message).orEmpty()
        IncorrectCode -> context?.getString(R.string.wp_twofactor_incorrectinput).orEmpty()
        else -> context?.getString(R.string.wp_two_factor_error_unknown).orEmpty()
    }
}
