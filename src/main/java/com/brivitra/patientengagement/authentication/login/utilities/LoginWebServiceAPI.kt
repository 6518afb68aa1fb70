/*
 * Builds and sends the login call for every supported authentication type. performLogin chooses an
 * endpoint and a request body from the login request's auth type, adds the screen size and the
 * application's device and application ids, and passes both to login. login sets up a JSON web
 * service with user agent, locale and website headers. Its completion handler follows a
 * RedirectToHome answer to the returned home URL at most once before the caller's listener sees a
 * response. The suspend overloads wrap these listener calls on the IO dispatcher and turn an error
 * into a null result.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.res.Resources

import com.brivitra.patientengagement.authentication.login.models.AuthenticateDeviceRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticatePasskeyRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticatePasswordRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticateRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.AuthenticateTokenRequest
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.authentication.login.models.PasskeyLoginRequest
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Holds no state, so every call reads the phonebook entry, display metrics and application ids
 * afresh.
 */
object LoginWebServiceAPI {
    @JvmStatic
    fun performLogin(
        loginRequest: IAuthenticationComponentAPI.LoginRequest,
        onComplete: OnWebServiceCompleteListener<AuthenticateResponse>,
        onError: OnWebServiceErrorListener
    ): WebService<AuthenticateResponse> {
        val url = loginRequest.phonebookEntry.url
        val websiteName = loginRequest.phonebookEntry.websiteName
        // System resources give the whole display's size in pixels, not the size of an app window;
        // both numbers go into the request body.
        val widthPixels = Resources.getSystem().displayMetrics.widthPixels
        val heightPixels = Resources.getSystem().displayMetrics.heightPixels
        // The application component must be registered, and deviceUId and applicationId must be
        // set, or the !! below throw NullPointerException before any request is built.
        val applicationComponentAPI =
            ComponentAPIProvider.componentAPIProvider.get(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java
            )!!
        val applicationId = applicationComponentAPI.applicationId
        val deviceUId = applicationComponentAPI.deviceUId

        // endpoint is assigned exactly once in each branch, and the when is an expression over the
        // auth type, so a new auth type needs its own branch that sets both the endpoint and a
        // body.
        val endpoint: String
        val request = when (loginRequest.authType) {
            IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD -> {
                // Password logins post to the base URL plus "/authenticate"; only this branch
                // passes isWithCentral.
                endpoint = "$url/authenticate"
                AuthenticatePasswordRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    widthPixels,
                    heightPixels,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink,
                    loginRequest.isWithCentral
                )
            }
            IAuthenticationComponentAPI.LoginRequest.AuthType.PASSKEY -> {
                endpoint = "${url}_2025/Passkey/Authenticate"
                // A passkey login needs the credential and cookie fields of PasskeyLoginRequest;
                // any other subtype throws here, synchronously, before a service exists.
                if (loginRequest !is PasskeyLoginRequest){
                    throw AssertionError("LoginRequest is not a PasskeyLoginRequest")
                }
                val credential = loginRequest.credential
                // This cookie is not part of the URL; login sends it as the Cookie header.
                val sessionAffinityCookie = loginRequest.sessionAffinityCookie
                AuthenticatePasskeyRequest(
                    credential,
                    sessionAffinityCookie,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    widthPixels,
                    heightPixels,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }
            IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN -> {
                // Unlike the password path, the suffix is appended with no slash, so a base of
                // "base" becomes "base_2015/auth/device/authenticate".
                endpoint = "${url}_2015/auth/device/authenticate"
                AuthenticateDeviceRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    widthPixels,
                    heightPixels,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }
            IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN -> {
                val endpointBuilder = StringBuilder()
                endpointBuilder.append(url)
                // The endpoint depends on whether a username is present: a null or blank username
                // gives "base_2021/token/authenticate", and a username such as "jdoe" gives
                // "base_2016/token/authenticate".
                if (StringUtils.isNullOrWhiteSpace(loginRequest.username)) {
                    endpointBuilder.append("_2021/token/authenticate")
                } else {
                    endpointBuilder.append("_2016/token/authenticate")
                }
                endpoint = endpointBuilder.toString()
                AuthenticateTokenRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    widthPixels,
                    heightPixels,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }
            IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN -> {
                // OAuth and central access tokens share this endpoint and the same token body, so
                // the server gets identical requests for both types.
                endpoint = "${url}_2021/oauthtoken/authenticate"
                AuthenticateTokenRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    widthPixels,
                    heightPixels,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }
            IAuthenticationComponentAPI.LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN -> {
                endpoint = "${url}_2021/oauthtoken/authenticate"
                AuthenticateTokenRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    widthPixels,
                    heightPixels,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }
        }

        // redirected starts as false, so exactly one redirect to a home server is allowed for this
        // login.
        return login(endpoint, request, loginRequest.phonebookEntry.websiteName, onComplete, onError, false)
    }

    /**
     * Waits for the login to finish and returns the response, or null when the error listener
     * fires. Callers therefore cannot tell an error apart from a missing response.
     */
    @JvmStatic
    suspend fun performLogin(loginRequest: IAuthenticationComponentAPI.LoginRequest): AuthenticateResponse? {
        return withContext(Dispatchers.IO) {
            return@withContext suspendCoroutine { continuation ->
                val webService = performLogin(
                    loginRequest,
                    { response -> continuation.resume(response) },
                    { _ -> continuation.resume(null) })
                // Only this overload starts the service; the listener-based performLogin returns
                // it unstarted.
                webService.run()
            }
        }
    }

    /**
     * Same suspend-and-resume pattern as the suspend performLogin. An error becomes null, and the
     * constant true passed here cannot be changed by callers.
     */
    @JvmStatic
    suspend fun getPatientAccesses(userContext: UserContext, useRemoteSubjects: Boolean): GetPatientAccessesResponse? {
        return withContext(Dispatchers.IO) {
            return@withContext suspendCoroutine { continuation ->
                GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext, true, useRemoteSubjects)
                    .setCompleteListener { response -> continuation.resume(response) }
                    .setErrorListener { _ -> continuation.resume(null) }
                    .run()
            }
        }
    }

    /**
     * Builds, but does not start, the service for one endpoint. endpoint is nullable because a
     * redirect passes the home URL from the response.
     */
    private fun login(
        endpoint: String?,
        request: AuthenticateRequest,
        websiteName: String?,
        onComplete: OnWebServiceCompleteListener<AuthenticateResponse>,
        onError: OnWebServiceErrorListener,
        redirected: Boolean
    ) : WebService<AuthenticateResponse> {
        val service: WebService<AuthenticateResponse> = WebService(false)
        service.setUrl(endpoint)
        // The request object writes its own fields into the service's parameters, so each request
        // subclass decides what is sent.
        request.addParameters(service)
        service.setUserAgent(UserAgentProvider.getInstance().userAgentString)
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        service.setResponseProcessor(
            WebProcessorProvider.getResponseProcessor(
                ResponseFormat.JSON,
                AuthenticateResponse::class.java
            )
        )
        val applicationComponentAPI =
            ComponentAPIProvider.componentAPIProvider.get(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java
            )!!
        // The locale code comes from the application component on every call, including the
        // redirected one.
        service.addHeader("X-Epic-Locale", applicationComponentAPI.getCommandLocale().commandCode)
        service.addHeader("X-Epic-WebsiteName", websiteName)
        // Only passkey requests carry the session affinity cookie. The same request object is
        // reused on a redirect, so the cookie is also sent to the home server.
        if (request is AuthenticatePasskeyRequest) {
            val sessionAffinityCookie = request.sessionAffinityCookie
            if (sessionAffinityCookie != null) {
                service.addHeader("Cookie", sessionAffinityCookie)
            }
        }
        // The response is asserted non-null. Any status other than RedirectToHome, or any answer
        // after a redirect, goes straight to onComplete.
        service.setCompleteListener { response ->
            // A redirect to the user's home server is followed only once
            if (response!!.loginStatus === LoginStatus.RedirectToHome && !redirected) {
                // Builds and runs a fresh service against the home URL with the same body and the
                // caller's listeners, so the caller sees only the home server's answer or its
                // error. A second RedirectToHome is passed to onComplete as it is.
                login(
                    response.userData.homeUrl,
                    request,
                    websiteName,
                    onComplete,
                    onError,
                    true
                ).run()
            } else {
                onComplete.onWebServiceComplete(response)
            }
        }.setErrorListener(onError)
        // Returned unstarted for the first call; the caller runs it.
        return service
    }
}
