/*
 * Token variant of the authenticate request. It passes every constructor argument unchanged to
 * AuthenticateRequest and only overrides tokenTag to return "Token".
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

class AuthenticateTokenRequest(username: String, password: String, deviceId: String, appId: String, websiteName: String?, screenWidth: Int, screenHeight: Int, usernameEncrypted: Boolean, useLegacyAuthentication: Boolean, deepLink: IDeepLink?)
    : AuthenticateRequest(username, password, deviceId, appId, websiteName, screenWidth, screenHeight, usernameEncrypted, useLegacyAuthentication, deepLink) {

    override val tokenTag: String
        get() = "Token"
}
