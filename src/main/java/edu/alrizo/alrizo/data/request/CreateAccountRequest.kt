/*
 * Builds the registration body from the base app and device fields, then adds the user's name,
 * formatted birth date, email and password, plus two constants. No session id is passed, so
 * SessionId is left out.
 */
package edu.alrizo.alrizo.data.request

import edu.alrizo.library.utility.DateTime
import java.util.Date
import org.json.JSONObject

class CreateAccountRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String?,
    private val firstName: String,
    private val lastName: String,
    private val birthDate: Date,
    private val email: String,
    private val password: String
) : BaseJsonRequest(
    applicationId = applicationId,
    applicationVersion = applicationVersion,
    deviceId = deviceId
) {

    override fun toJSONObject(): JSONObject {
        return super.toJSONObject().apply {
            try {
                put("FirstName", firstName)
                put("LastName", lastName)
                // The birth date uses DateTime.dobParsingFormatter, not the standardToDayFormatter
                // used for RequestDate.
                put("BirthDate", DateTime.convertDateToString(birthDate, DateTime.dobParsingFormatter))
                put("Email", email)
                put("Password", password)
                put("Gender", gender)
                put("RequestType", requestType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gender and RequestType are fixed for every instance and never come from the constructor.
     */
    companion object {
        private const val requestType = "Register"
        private const val gender = "Undefined"
    }
}
