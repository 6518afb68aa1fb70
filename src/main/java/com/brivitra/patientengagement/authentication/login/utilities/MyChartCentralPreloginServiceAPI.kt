package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor
import com.google.gson.annotations.SerializedName

/**
 * This call runs before login, so it sends no authorization, session cookie or locale, only the
 * device ID.
 */
object MyChartCentralPreloginServiceAPI {

    /**
     * Gson fills these fields by reflection. The defaults, false and 0, remain when the response
     * omits a field.
     */
    class CentralPreloginQueryResponse {
        @SerializedName("ShouldRedirectToCentral")
        var shouldRedirectToCentral: Boolean = false

        @SerializedName("ResponseStatus")
        var responseStatus: Int = 0
    }

    @JvmStatic
    fun getCentralPreloginInfo(url: String, email: String,
                               onComplete: OnWebServiceCompleteListener<CentralPreloginQueryResponse>, onError: OnWebServiceErrorListener): WebService<CentralPreloginQueryResponse> {
        val webService = WebService<CentralPreloginQueryResponse>(true).apply {
                // The email is sent as a request parameter, which lets the server decide whether
                // to redirect to Central before any login happens.
                this.url = url + "${MyChartNamespace.Namespace_2025.getNameSpaceSuffix()}/CentralPreloginQuery"
                addParameter("Email", email)
                val api = getApplicationApi()
                addHeader("X-Epic-DeviceID", api?.getDeviceUId())
                setUserAgent(UserAgentProvider.getInstance().getUserAgentString())
                setRequestProcessor(JsonRequestProcessor())
                // Unlike the token call, no user context is passed, because no user exists yet.
                setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CentralPreloginQueryResponse::class.java))
                setCompleteListener {
                    onComplete.onWebServiceComplete(it)
                }
                setErrorListener(onError)
            }

        return webService
    }
}
