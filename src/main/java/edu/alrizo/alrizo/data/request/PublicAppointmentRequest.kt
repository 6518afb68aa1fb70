/*
 * Builds a flat JSON body from its constructor fields and nests the address as its own object.
 * Unlike the other requests here, it starts from an empty object rather than the base class body.
 * Only the keys written in toJSONObject appear, so applicationVersion is not sent.
 */
package edu.alrizo.alrizo.data.request

import edu.alrizo.alrizo.data.model.Address
import org.json.JSONObject
import java.util.Locale

class PublicAppointmentRequest(applicationId: String, applicationVersion: String, deviceId: String? = null, sessionId: String,
        private val patientId: String, private val lastName: String? = null, private val firstName: String? = null, private val otherName: String? = null, private val birthDate: String? = null,
        private val name: String? = null, private val site: String? = null, private val address: Address? = null, private val gender: String? = null, private val phone: String? = null,
        private val email: String? = null, private val comment: String? = null, private val coveredByInsurance: String? = "no", private val insuranceProviderName: String? = null,  private val requestType: String? = null,
        private val siteDetail: String? = null, private val phoneDialed: String? = null
) : BaseJsonRequest(applicationId, applicationVersion, deviceId, sessionId) {


    override fun toJSONObject(): JSONObject {
        // All puts share one try block, so an exception at any key skips the keys after it, and
        // the partly filled object is still returned.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("ApplicationId", applicationId)
            jsonObject.put("BirthDate", birthDate)
            jsonObject.put("Comment", comment)
            jsonObject.put("Email", email)
            jsonObject.put("FirstName", firstName)
            jsonObject.put("Gender", gender)
            jsonObject.put("LastName", lastName)
            jsonObject.put("OtherName", otherName)
            jsonObject.put("Name", name)
            // A null address leaves the "Address" key out, as with the other null fields.
            jsonObject.put("Address", address?.toJSONObject())
            jsonObject.put("PatientId", patientId)
            jsonObject.put("Phone", phone)
            jsonObject.put("Site", site)
            jsonObject.put("InsuranceProviderName", insuranceProviderName)
            // Only "yes", in any letter case, gives "true"; null, the default "no" and any other
            // text give "false". Both are sent as strings, not booleans, and Locale.ROOT keeps the
            // lowercasing independent of the device locale.
            jsonObject.put("IsCoveredByInsurance", if (coveredByInsurance?.lowercase(Locale.ROOT) == "yes") "true" else "false")
            jsonObject.put("RequestType", requestType)
            jsonObject.put("SiteDetail", siteDetail)
            jsonObject.put("PhoneDialed", phoneDialed)
            // This constructor requires sessionId, but deviceId may be null, and then the DeviceId
            // key is left out of the body.
            jsonObject.put("SessionId", sessionId)
            jsonObject.put("DeviceId", deviceId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }

}
