/*
 * Wraps token information from a login response. parse hands the whole JSON value to
 * TokenInformation.getObject, and toJSONObject hands back TokenInformation's own JSON, or null
 * when no token is set.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.alrizo.data.model.TokenInformation
import org.json.JSONObject

public data class B2CLoginResponse(
    var tokenInformation: TokenInformation? = null
) : BaseJsonResponse<B2CLoginResponse>() {
    public override fun parse(jsonReader: JsonReader): B2CLoginResponse {
        val urv = B2CLoginResponse()
        try {
            when (jsonReader.peek()) {
                JsonToken.NULL -> jsonReader.skipValue()
                else -> {
                    val tokenInformation = TokenInformation()
                    urv.tokenInformation = tokenInformation.getObject(jsonReader)
                }
            }

        } catch (e: Exception) {
            // Unlike AppointmentsResponse, a failure here only prints, leaving errorMessage null
            // and tokenInformation possibly unset.
            e.printStackTrace()
        }

        return urv
    }

    public override fun toJSONObject(): JSONObject? {
        return tokenInformation?.toJSONObject()
    }
}
