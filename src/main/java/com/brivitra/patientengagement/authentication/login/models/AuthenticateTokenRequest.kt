package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

class AuthenticateTokenRequest(username: String, password: String, deviceId: String, appId: String, sessionAffinityCookie: String?, clientVersion: Int, platformType: Int, rememberDevice: Boolean, useSecureConnection: Boolean, deepLink: IDeepLink?)
    : AuthenticateRequest(username, password, deviceId, appId, sessionAffinityCookie, clientVersion, platformType, rememberDevice, useSecureConnection, deepLink) {

    /**
     * This returns the tag "Token" in place of the base request's tag. All other request fields
     * pass through to AuthenticateRequest unchanged.
     */
    override val tokenTag: String
        get() = "Token"
}
