/*
 * Passkey authentication request. Through the base class it sends an empty username and an empty
 * token under the key Passkey, and then it appends the credential's type, ids and authenticator
 * assertion.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.webservice.WebService

class AuthenticatePasskeyRequest(
    private val credential: PasskeyCredential,
    val sessionAffinityCookie: String?,
    deviceId: String,
    appId: String,
    websiteName: String?,
    screenWidth: Int,
    screenHeight: Int,
    usernameEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?,
) : AuthenticateRequest(
    username = "",
    token = "",
    deviceId,
    appId,
    websiteName,
    screenWidth,
    screenHeight,
    usernameEncrypted,
    useLegacyAuthentication,
    deepLink
) {

    /**
     * Calls super first so the shared user, device and account parameters are added, then adds the
     * four credential fields.
     */
    override fun addParameters(service: WebService<AuthenticateResponse>) {
        super.addParameters(service)
        service.addParameter("Type", credential.type)
        service.addParameter("Id", credential.id)
        service.addParameter("RawId", credential.rawId)
        service.addParameter("AuthenticatorAssertion", credential.authenticatorAssertion)
    }

    override val tokenTag: String
        get() = "Passkey"

}
