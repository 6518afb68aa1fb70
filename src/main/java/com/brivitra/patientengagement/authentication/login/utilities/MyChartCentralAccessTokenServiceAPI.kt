package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor
import com.google.gson.annotations.SerializedName

/**
 * Helper class to call the MyChartCentralAccessToken WebService and get back tokens to call MyChartCentral APIs.
 */
object MyChartCentralAccessTokenServiceAPI {

    /**
     * Gson fills these fields by their capitalized JSON names, so renaming the serialized names
     * breaks parsing. Access_token is nullable because the response may omit it.
     */
    data class MyChartCentralAccessTokenResponse(
        @SerializedName("Access_token") val accessToken: String?,
        @SerializedName("Token_type") val tokenType: String,
        @SerializedName("Expires_in") val expiresIn: Int
    ) {
        // Only the class name, without the token values.
        override fun toString(): String = "MyChartCentralAccessTokenResponse"
    }

    @JvmStatic
    fun getMyChartCentralAccessTokenService(
        url: String,
        clientId: String,
        redirectUri: String,
        responseType: String,
        scope: String,
        onComplete: OnWebServiceCompleteListener<MyChartCentralAccessTokenResponse>,
        onError: OnWebServiceErrorListener
    ): WebService<MyChartCentralAccessTokenResponse> {
        // The service is only built and returned here. Starting it is left to the caller.
        val webService = WebService<MyChartCentralAccessTokenResponse>(true).apply {
            // The base URL is joined directly to the namespace suffix and method name, so it must
            // not end with a separator that the suffix already supplies.
            this.url = url + "${MyChartNamespace.Namespace_2025.getNameSpaceSuffix()}/GetMyChartCentralAccessToken"
            addParameter("Client_id", clientId)
            addParameter("Redirect_uri", redirectUri)
            addParameter("Response_type", responseType)
            addParameter("Scope", scope)
            setUserAgent(UserAgentProvider.getInstance().getUserAgentString())
            val api = getApplicationApi()
            val context = api?.getCurrentUserContext()
            val applicationComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // The default is the legacy ticket with the "MyChart " prefix. The token type switches
            // to OAuth2 only when the application API reports a different prefix.
            var sessionTicketTokenType = TokenType.MyChartLegacyTicket
            var sessionTicketAuthHeaderPrefix = "MyChart "
            if (applicationComponentApi != null) {
                sessionTicketAuthHeaderPrefix = applicationComponentApi.getTokenTypeForSessionTicket().authHeaderPrefix
                // The token type follows the prefix so that the header prefix and the token value
                // always match.
                if (sessionTicketAuthHeaderPrefix != "MyChart ") {
                    sessionTicketTokenType = TokenType.OAuth2
                }
            }
            // Authorization is set only when a user is present. With no user the request goes out
            // unauthenticated.
            context?.getUser()?.let {
                setAuthorization(sessionTicketAuthHeaderPrefix + it.getToken(sessionTicketTokenType))
            }
            addHeader("Cookie", context?.getUser()?.getSessionAffinityCookie())
            // A missing locale is sent as an empty string instead of null.
            addHeader("X-Epic-Locale", context?.getUser()?.getCommandLocaleString() ?: "")
            addHeader("X-Epic-DeviceID", getApplicationApi()?.getDeviceUId())
            addHeader("X-Epic-WebsiteName", context?.getOrganization()?.getWebsiteName())
            setRequestProcessor(JsonRequestProcessor())
            // The response processor is given the user context, unlike the prelogin call, so
            // parsing can depend on the current session.
            setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, MyChartCentralAccessTokenResponse::class.java, context))
            setCompleteListener {
                onComplete.onWebServiceComplete(it)
            }
            setErrorListener(onError)
        }

        return webService
    }
}
