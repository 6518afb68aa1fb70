/*
 * Device authentication request. It passes every argument unchanged to AuthenticateRequest and
 * names the token key AuthenticationToken, so the password argument is sent under that key;
 * isSparseSession keeps its default of false.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

class AuthenticateDeviceRequest(
    username: String,
    password: String,
    deviceId: String,
    appId: String,
    websiteName: String?,
    screenWidth: Int,
    screenHeight: Int,
    usernameEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?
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
    deepLink
) {
    override val tokenTag: String
        get() = "AuthenticationToken"
}
