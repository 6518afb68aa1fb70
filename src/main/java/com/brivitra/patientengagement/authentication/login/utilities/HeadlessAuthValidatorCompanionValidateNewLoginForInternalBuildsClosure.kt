/*
 * Checks a new login by repeating it as a password login and comparing the two results. If the
 * repeat returns no response, nothing more happens. If it fails, only a note is logged. Otherwise
 * the two responses are compared. Whenever a response arrives, the same mismatch message, which
 * holds both login statuses, goes to fileToSplunkIfNecessary.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI

import kotlinx.coroutines.CoroutineScope

/**
 * Repeats the login of [newLoginRequest] with a password login and compares
 * its result to [newLoginAuthResponse].
 */
internal class HeadlessAuthValidatorCompanionValidateNewLoginForInternalBuildsClosure(
    internal val newLoginRequest: IAuthenticationComponentAPI.LoginRequest,
    internal val newLoginAuthResponse: AuthenticateResponse
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the auth type is set to PASSWORD here; the phonebook entry, username and auth value
        // are copied from the new request.
        val oldLoginRequest = IAuthenticationComponentAPI.LoginRequest(
            newLoginRequest.phonebookEntry,
            newLoginRequest.username,
            newLoginRequest.authValue,
            IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD,
            false,
            false,
            null,
            true
        )

        val authResponse = LoginWebServiceAPI.performLogin(oldLoginRequest) ?: return

        val validator = HeadlessAuthValidator()
        // The message is built once, before the branch, so both branches file the same text with
        // the old status first.
        val errorMessage = "OAuth mismatch (user context) w/ login statuses ${authResponse.loginStatus.name}|${newLoginAuthResponse.loginStatus.name}"
        when (authResponse.loginStatus) {
            LoginStatus.Failed -> {
                validator.loggedMessages.add("Old login failed for ${oldLoginRequest.username}")
                validator.fileToSplunkIfNecessary(newLoginAuthResponse.userData, newLoginRequest, errorMessage)
            }
            else -> {
                validator.validateNewLoginForInternalBuilds(newLoginAuthResponse, authResponse)
                validator.fileToSplunkIfNecessary(newLoginAuthResponse.userData, newLoginRequest, errorMessage)
            }
        }
    }
}
