/*
 * Password authentication request. It forwards every argument to AuthenticateRequest, including
 * isSparseSession, which defaults to false, and sends the password under the key Password.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

class AuthenticatePasswordRequest(
    username: String,
    password: String,
    deviceId: String,
    appId: String,
    websiteName: String?,
    screenWidth: Int,
    screenHeight: Int,
    usernameEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?,
    isSparseSession: Boolean = false
) : AuthenticateRequest(
    username,
    password,
    deviceId,
    appId,
    websiteName,
    screenWidth,
    screenHeight,
    usernameEncrypted,
    useLegacyAuthentication,
    deepLink,
    isSparseSession
) {
    override val tokenTag: String
        get() = "Password"
}
