/*
 * Models the login authentication response and how Gson builds it. A custom deserializer reads the
 * "Status" member into a LoginStatus. It then parses the same whole JSON object three more times,
 * into MyChartUser, ServerConfigData and LoginConfigData, so each model takes its own fields from
 * one flat payload. modifyBuilder registers that deserializer, and the header callback hands the
 * session affinity cookie to the user data. LoginState holds mutable progress flags for later
 * login steps, all false at first.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.webservice.processor.MyChartResponseProcessor
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AuthenticateResponse(
    val loginStatus: LoginStatus,
    var userData: MyChartUser,
    val serverData: ServerConfigData,
    val loginData: LoginConfigData,
    internal var loginState: LoginState = LoginState()
) : GsonUtil.IGsonTypeAdapter, MyChartResponseProcessor.IResponseHeaderListener {
    /**
     * The no-argument form yields a Failed status with default-constructed models and a fresh
     * LoginState.
     */
    constructor() : this(
        LoginStatus.Failed, MyChartUser(), ServerConfigData(), LoginConfigData())

    data class LoginState (
        var hasSessionBeenCleared: Boolean = false,
        var termsAndConditionsSuccessful: Boolean = false,
        var isPreloadPatientAndUserImagesDone: Boolean = false,
        var twoFactorSuccessful: Boolean = false,
        var passwordExpiredSuccessful: Boolean = false,
        var secondaryLoginSetupSuccessful: Boolean = false,
        var pushNotificationSetupSuccessful: Boolean = false,
        var isGetPatientAccessDone: Boolean = false,
        var isMyChartRefAsyncLoginDone: Boolean = false,
        var isBrandingSettingsLoadedDone: Boolean = false,
        var isCustomStringsLoadingDone: Boolean = false,
        var oidcFederatedLogoutRequested: Boolean = false,
        var fullPatientAccessDone: Boolean = false
    )

    override fun modifyBuilder(builder: GsonBuilder) {
        builder.registerTypeAdapter(AuthenticateResponse::class.java, AuthenticateResponseDeserializer())
    }

    override fun setSessionAffinityCookie(sessionAffinityCookie: String?) {
        // The cookie is set on whatever object userData holds at call time, since userData is
        // reassignable.
        userData.setSessionAffinityCookie(sessionAffinityCookie)
    }

    class AuthenticateResponseDeserializer: JsonDeserializer<AuthenticateResponse> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AuthenticateResponse {
            // Nested types are parsed with the shared Gson rather than the passed context.
            val gson = GsonUtil.getGson()
            val status = gson.fromJson(json?.asJsonObject?.get("Status"), LoginStatus::class.java)
            val userData = gson.fromJson(json, MyChartUser::class.java)
            val serverData = gson.fromJson(json, ServerConfigData::class.java)
            val loginData = gson.fromJson(json, LoginConfigData::class.java)
            // A null part throws NullPointerException here, for example when the JSON or its
            // "Status" member is absent. LoginState is not read from JSON and keeps its all-false
            // default.
            return AuthenticateResponse(status!!, userData!!, serverData!!, loginData!!)
        }
    }
}
