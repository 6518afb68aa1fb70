package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

/**
 * A passkey login request.
 *
 * @param phonebookEntry The server details.
 * @param credential The passkey credential.
 * @param sessionAffinityCookie The session affinity cookie.
 * @param displayName The display name, or null for an empty one.
 * @param authType The auth type for the server.
 * @param autoLogin Passed through to the base login request.
 * @param rememberLogin True to remember the login, false otherwise.
 * @param link A deep link for the login request.
 * @param isAlternateLogin Passed through to the base login request.
 * @param isRetry Passed through to the base login request.
 * @param info Optional Central login info.
 */
class PasskeyLoginRequest(
    phonebookEntry: IPEPhonebookEntry,
    val credential: PasskeyCredential,
    val sessionAffinityCookie: String?,
    displayName: String?,
    authType: IAuthenticationComponentAPI.LoginRequest.AuthType,
    autoLogin: Boolean,
    rememberLogin: Boolean = false,
    link: IDeepLink? = null,
    isAlternateLogin: Boolean = false,
    isRetry: Boolean = false,
    info: MyChartCentralLoginInfo? = null
) : IAuthenticationComponentAPI.LoginRequest(
    phonebookEntry,
    displayName ?: "",
    "",
    authType,
    autoLogin,
    rememberLogin,
    link,
    isAlternateLogin,
    isRetry,
    info
)
