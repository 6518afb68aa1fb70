/*
 * Builds and runs the remote calls that fetch a login token or a web URL for a web session. Each
 * builder returns null when there is no user. Otherwise it gathers request parameters from the
 * caller's args plus version, theme and language; login tokens also get a SAML token. It then
 * calls the encounter, patient or user variant of the generated API, depending on which context is
 * set. The suspend wrappers run a builder on the IO dispatcher and turn its complete and error
 * callbacks into one returned result, or null.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.webservice.IWebService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * This class represents calls the native code makes to [WebSession] remote web services.
 *
 */
object WebSessionWebServiceAPI {

    // Constants
    private const val GENERIC_MO_VIEW_VERSION: String = "GenericMOViewVersion"
    /**
     * Request parameter keys, shared by both builders so both requests send identical names.
     */
    private const val THEME_NAME: String = "theme"
    private const val SAML_SESSION_TOKEN: String = "samltoken"
    private const val LANG_KEY: String = "lang"

    // Variables
    private val api: IWebSessionWebServiceAPI = GeneratedWebSessionWebServiceAPI.getApi()

    @JvmStatic
    @JvmOverloads
    fun getLoginToken(
        args: MyChartWebArgs,
        info: PEOrganizationInfo? = null,
        useH2GMYChartFullSiteAccessToken: Boolean = false,
        usePinchToZoomTokenType: Boolean = false
    ): IWebService<GetLoginTokenResponse>? {
        // Precondition: with no signed-in user no service is built, and the caller gets null
        // instead of a request.
        args.userContext.user ?: return null

        // Order matters to the list: the caller's own parameters come first, then the fixed
        // version, the optional theme, the optional SAML token and the language last.
        val parameters: MutableList<Parameter> = arrayListOf<Parameter>().apply {
            args.parameters?.let {
                addAll(it.toMutableList())
            }
            add(Parameter(GENERIC_MO_VIEW_VERSION, "11.5.1"))

            // Add the theme if we are not using the default
            PEThemeProvider.currentPETheme?.apply {
                // A null theme name becomes empty. The parameter is then added only for a
                // non-empty name other than "default" in any case, so "Default" and "" both send
                // no theme.
                val theme: String = currentThemeName() ?: ""
                if (theme.isNotEmpty() && !theme.equals("default", true)) {
                    add(Parameter(THEME_NAME, theme))
                }
            }

            //Add SAML Session Token
            authenticationApi?.let {
                // Added only when both the authentication API and its token are non-null;
                // otherwise the request simply goes without it.
                it.getSamlToken()?.let {
                    add(Parameter(SAML_SESSION_TOKEN, it))
                }
            }

            // Add the user's language
            add(Parameter(LANG_KEY, args.userContext.user?.getCommandLocaleString() ?: ""))
        }

        // The full-site flag wins over pinch-to-zoom. With both true the type is FullSite; with
        // both false it falls back to MobileJump.
        val tokenAccessType: String = when {
            useH2GMYChartFullSiteAccessToken -> LoginTokenAccessType.FullSite.rawValue
            usePinchToZoomTokenType -> LoginTokenAccessType.Standard.rawValue
            else -> LoginTokenAccessType.MobileJump.rawValue
        }
        // Without an organization, or without info, these default to an empty string, false and an
        // empty client id, so the request is still built.
        val env: String = args.userContext.organization?.websiteName ?: ""
        val isExternal: Boolean = info?.isExternal() ?: false
        val orgClientId: String = info?.getOrganizationID() ?: ""
        val useAltClientId: Boolean = info?.getIsPayviderPayer() ?: false

        // The most specific context wins: an encounter is used even when a patient context is also
        // set, and the user-level call is used only when neither is present.
        val service: IWebService<GetLoginTokenResponse> = when {
            args.encounterContext != null -> {
                api.getLoginTokenForEncounter(
                        args.encounterContext,
                        args.mode,
                        parameters,
                        tokenAccessType,
                        env,
                        isExternal,
                        orgClientId,
                        useAltClientId
                    )
            }
            args.patientContext != null -> {
                api.getLoginTokenForPatient(
                        args.patientContext,
                        args.mode,
                        parameters,
                        tokenAccessType,
                        env,
                        isExternal,
                        orgClientId,
                        useAltClientId
                    )
            }
            else -> {
                api.getLoginTokenForNPP(
                        args.userContext,
                        args.mode,
                        parameters,
                        tokenAccessType,
                        env,
                        isExternal,
                        orgClientId,
                        useAltClientId
                    )
            }
        }

        // The service is returned without being run; the caller must set listeners and start it.
        service.setIsThreaded(true)
        return service
    }

    /**
     * Suspends until the token request finishes. It returns null when there is no user, when the
     * request fails, or when the request completes with a null result.
     */
    @JvmStatic
    suspend fun getLoginTokenAsync(
        args: MyChartWebArgs,
        info: PEOrganizationInfo? = null,
        useH2GMYChartFullSiteAccessToken: Boolean = false,
        usePinchToZoomTokenType: Boolean = false
    ): GetLoginTokenResponse? {
        return withContext(Dispatchers.IO) {
            val service: IWebService<GetLoginTokenResponse>? = getLoginToken(
                args,
                info,
                useH2GMYChartFullSiteAccessToken,
                usePinchToZoomTokenType
            )

            // The timeout and both listeners are set before run() is called, so no outcome can
            // arrive before a listener exists to resume the coroutine.
            service?.let { service ->
                service.setTimeout(3000)

                return@withContext suspendCoroutine { continuation ->
                    service.setCompleteListener { result: GetLoginTokenResponse? ->
                        continuation.resume(result)
                        return@setCompleteListener
                    }

                    // A failure resumes with null rather than throwing, so callers cannot tell an
                    // error from an empty result.
                    service.setErrorListener {
                        continuation.resume(null)
                    }
                    service.run()
                }
            }

            // Reached only when getLoginToken returned null because there was no user.
            return@withContext null
        }
    }

    /**
     * Builds a request for the web URL with the same theme and language rules as getLoginToken but
     * no SAML token. The access type is always MobileJump, whatever the args.
     */
    @JvmStatic
    fun requestMyChartUrl(args: MyChartWebArgs): IWebService<GetMyChartUrlResponse>? {
        args.userContext.user ?: return null

        val parameters: MutableList<Parameter> = arrayListOf<Parameter>().apply {
            args.parameters?.let {
                addAll(it.toMutableList())
            }
            add(Parameter(GENERIC_MO_VIEW_VERSION, "11.5.1"))

            // Apply theme
            PEThemeProvider.currentPETheme?.apply {
                val theme: String = currentThemeName() ?: ""
                if (theme.isNotEmpty() && !theme.equals("default", true)) {
                    add(Parameter(THEME_NAME, theme))
                }
            }

            // Add the user's language
            add(Parameter(LANG_KEY, args.userContext.user?.getCommandLocaleString() ?: ""))
        }

        val env: String = args.userContext.organization?.websiteName ?: ""

        return when {
            // The session manager's proxy-switch support decides between the current and the
            // legacy endpoints. Both branches use the same encounter, then patient, then user
            // priority.
            WebSessionManager.supportsProxySwitchMode() -> {
                when {
                    args.encounterContext != null -> {
                        api.requestMyChartUrlForEncounter(
                                args.encounterContext,
                                args.mode,
                                env,
                                LoginTokenAccessType.MobileJump.rawValue,
                                parameters
                            )
                    }
                    args.patientContext != null -> {
                        api.requestMyChartUrlForPatient(
                                args.patientContext,
                                args.mode,
                                env,
                                LoginTokenAccessType.MobileJump.rawValue,
                                parameters
                            )
                    }
                    else -> {
                        api.requestMyChartUrlForUser(
                                args.userContext,
                                args.mode,
                                env,
                                LoginTokenAccessType.MobileJump.rawValue,
                                parameters
                            )
                    }
                }
            }
            else -> {
                when {
                    args.encounterContext != null -> {
                        api.legacyRequestMyChartUrlForEncounter(
                            args.encounterContext,
                            args.mode,
                            env,
                            LoginTokenAccessType.MobileJump.rawValue,
                            parameters
                        )
                    }
                    args.patientContext != null -> {
                        api.legacyRequestMyChartUrlForPatient(
                            args.patientContext,
                            args.mode,
                            env,
                            LoginTokenAccessType.MobileJump.rawValue,
                            parameters
                        )
                    }
                    else -> {
                        api.legacyRequestMyChartUrlForUser(
                            args.userContext,
                            args.mode,
                            env,
                            LoginTokenAccessType.MobileJump.rawValue,
                            parameters
                        )
                    }
                }
            }
        }
    }

    /**
     * Works the same way as getLoginTokenAsync: it runs on the IO dispatcher with the same
     * timeout, and both a missing user and an error give null.
     */
    @JvmStatic
    suspend fun requestMyChartUrlAsync(args: MyChartWebArgs): GetMyChartUrlResponse? {
        return withContext(Dispatchers.IO) {
            val service: IWebService<GetMyChartUrlResponse>? = requestMyChartUrl(args)

            service?.let { service ->
                service.setTimeout(3000)

                return@withContext suspendCoroutine { continuation ->
                    service.setCompleteListener { result: GetMyChartUrlResponse? ->
                        continuation.resume(result)
                        return@setCompleteListener
                    }

                    service.setErrorListener {
                        continuation.resume(null)
                    }
                    service.run()
                }
            }

            return@withContext null
        }
    }

    /**
     * Each raw value is sent unchanged as the token access type string in the login token request;
     * the URL request uses only MobileJump.
     */
    enum class LoginTokenAccessType(val rawValue: String) {
        Standard("7"),
        FullSite("4"),
        MobileJump("2")
    }
}
