/*
 * Maps numeric login status codes to constants. The SerializedName strings let Gson turn a JSON
 * status into a constant, while getEnum does the same for an Int by matching rawValue. The codes
 * are not contiguous, for example 17 and 19 through 39 have no constant.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.google.gson.annotations.SerializedName

/**
 * Status codes of a login attempt, each with its raw numeric value.
 */

enum class LoginStatus(private val rawValue: Int) {

    /**
     * The SerializedName string and the rawValue are kept separately, so a code changed in one
     * place must be changed in the other too.
     */
    @SerializedName("1") Success(1),
    @SerializedName("2") Failed(2),
    @SerializedName("3") PasswordExpired(3),
    @SerializedName("4") LoginInactive(4),
    @SerializedName("5") LoginDeleted(5),
    @SerializedName("6") LoginExpired(6),
    @SerializedName("7") UnauthorizedWebsite(7),
    @SerializedName("8") NonHomeAccess(8),
    @SerializedName("9") ReHomeOrMergeInProgress(9),
    @SerializedName("10") RemotelyAuthorized(10),
    @SerializedName("11") RemoteAuthorizationFailed(11),
    @SerializedName("12") RemoteProxyLogin(12),
    @SerializedName("13") RemoteProxySelfLogin(13),
    @SerializedName("14") PointerMisMatch(14),
    @SerializedName("15") ProxyOnly(15),
    @SerializedName("16") MaxAttemptsExceeded(16),
    @SerializedName("18") RequestForEncryptedPassword(18),
    @SerializedName("40") RedirectToHome(40),
    @SerializedName("50") LoginServerError(50),
    @SerializedName("60") AppVersionTooLow(60),
    @SerializedName("4001") SecondaryLoginUnknownError(4001),
    @SerializedName("4002") SecondaryLoginInvalidAuthToken(4002),
    @SerializedName("4003") SecondaryLoginPasswordChanged(4003),
    @SerializedName("4004") SecondaryLoginDeviceInActive(4004),
    @SerializedName("4005") SecondaryLoginDeviceNotFound(4005),
    @SerializedName("4006") SecondaryLoginDisabledByOrganization(4006);

    companion object {
        /**
         * Return a [LoginStatus] value based on the [value], or [LoginServerError] if none matches.
         */
        fun getEnum(value: Int) : LoginStatus {
            // Linear scan over the entries, so getEnum(4002) gives SecondaryLoginInvalidAuthToken
            // and getEnum(17) gives LoginServerError, making an unknown code indistinguishable
            // from a real 50.
            return entries.firstOrNull { it.rawValue == value } ?: LoginServerError
        }
    }
}
