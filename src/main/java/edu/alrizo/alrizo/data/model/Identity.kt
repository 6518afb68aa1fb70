/*
 * Holds a signed-in user's identity. It reads the identity from a streamed JSON object with
 * capitalized keys and writes it back to an org.json JSONObject under the same keys. It is also a
 * Parcelable, so it can be passed between Android components. getObject always builds and returns
 * a new Identity and leaves the receiver unchanged, so any instance can serve as a parser. Nested
 * Accounts and Preferences entries are parsed by the getObject of Patient and Preference.
 * BirthDate and ExpirationDate use the same formatter on both the read and write side. password
 * and photoVersion are not read or written by either JSON method.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.library.utility.DateTime
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Every property is a var with a default, so a no-argument Identity() can be built, and getObject
 * depends on that. Parcelize generates the parcel code from these constructor properties.
 */
@Parcelize
data class Identity(
    var id: String? = null,
    var sessionId: String? = null,
    var userId: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var fullName: String? = null,
    var initials: String? = null,
    var email: String? = null,
    var username: String? = null,
    var isValidated: Boolean = false,
    var gender: String? = null,
    var birthDate: Date? = null,
    var expirationDate: Date? = null,
    var patientId: String? = null,
    var deviceId: String? = null,
    var accessToken: String? = null,
    var photoId: String? = null,
    var refreshToken: String? = null,
    var accounts: List<Patient>? = null,
    var password: String? = null,
    var preferences: List<Preference>? = null,
    var age: String? = null,
    var formattedAge: String? = null,
    var accountType: String? = null,
    var idToken: String? = null,
    var epicToken: String? = null,
    var photoVersion: Int = 0
) : JsonObject<Identity>(), Parcelable {
    /**
     * The result is a fresh object that is filled key by key. Any key not matched below is
     * consumed with skipValue, so unknown fields are ignored rather than left unread.
     */
    override fun getObject(jsonReader: JsonReader): Identity {
        val user = Identity()
        // A top-level JSON null is consumed and yields an Identity holding only defaults, for
        // example isValidated false and photoVersion 0.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return user
        }
        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            // A null token where a name is expected maps to "", which reaches the else branch and
            // is skipped. IsValidated is read with nextBoolean instead of SafeJsonParsing, so its
            // value must be a JSON boolean.
            when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                "Id" -> user.id = SafeJsonParsing.getString(jsonReader)
                "SessionId" -> user.sessionId = SafeJsonParsing.getString(jsonReader)
                "UserId" -> user.userId = SafeJsonParsing.getString(jsonReader)
                "FirstName" -> user.firstName = SafeJsonParsing.getString(jsonReader)
                "LastName" -> user.lastName = SafeJsonParsing.getString(jsonReader)
                "FullName" -> user.fullName = SafeJsonParsing.getString(jsonReader)
                "Initials" -> user.initials = SafeJsonParsing.getString(jsonReader)
                "Email" -> user.email = SafeJsonParsing.getString(jsonReader)
                "UserName" -> user.username = SafeJsonParsing.getString(jsonReader)
                "IsValidated" -> user.isValidated = jsonReader.nextBoolean()
                "Gender" -> user.gender = SafeJsonParsing.getString(jsonReader)
                "BirthDate" -> user.birthDate = SafeJsonParsing.getDate(jsonReader, DateTime.dobParsingFormatter)
                "ExpirationDate" -> user.expirationDate = SafeJsonParsing.getDate(
                    jsonReader,
                    DateTime.standardToMinuteFormatter
                )
                "PatientId" -> user.patientId = SafeJsonParsing.getString(jsonReader)
                "DeviceId" -> user.deviceId = SafeJsonParsing.getString(jsonReader)
                "AccessToken" -> user.accessToken = SafeJsonParsing.getString(jsonReader)
                "PhotoId" -> user.photoId = SafeJsonParsing.getString(jsonReader)
                "RefreshToken" -> user.refreshToken = SafeJsonParsing.getString(jsonReader)
                "Accounts" -> {
                    // A null Accounts value becomes an empty list, not null. After parsing, a null
                    // accounts field therefore only means the key was absent.
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.nextNull()
                        user.accounts = emptyList()
                    } else {
                        val accounts = mutableListOf<Patient>()
                        jsonReader.beginArray()
                        // Only the first element is checked. If it is null, every element is
                        // skipped, so [null, {...}] gives an empty list, while [{...}, null] is
                        // passed whole to Patient parsing.
                        if (jsonReader.peek() == JsonToken.NULL) {
                            while (jsonReader.hasNext()) jsonReader.skipValue()
                            jsonReader.endArray()
                        } else {
                            while (jsonReader.hasNext()) {
                                // The reflected instance is only used as a parser and requires
                                // Patient to have an accessible no-argument constructor. The
                                // parsed Patient is the return value of its getObject.
                                val account = Patient::class.java.newInstance()
                                val patient = account.getObject(jsonReader)
                                accounts.add(patient)
                            }
                            jsonReader.endArray()
                        }
                        user.accounts = accounts
                    }
                }
                "Preferences" -> {
                    // Preferences follows the same rules as Accounts: a null value becomes an
                    // empty list, and a null first element discards the whole array.
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.nextNull()
                        user.preferences = emptyList()
                    } else {
                        val preferences = mutableListOf<Preference>()
                        jsonReader.beginArray()
                        if (jsonReader.peek() == JsonToken.NULL) {
                            while (jsonReader.hasNext()) jsonReader.skipValue()
                            jsonReader.endArray()
                        } else {
                            while (jsonReader.hasNext()) {
                                // This relies on Preference having an accessible no-argument
                                // constructor, just like Patient above.
                                val preference = Preference::class.java.newInstance()
                                val item = preference.getObject(jsonReader)
                                preferences.add(item)
                            }
                            jsonReader.endArray()
                        }
                        user.preferences = preferences
                    }
                }
                "Age" -> user.age = SafeJsonParsing.getString(jsonReader)
                "FormattedAge" -> user.formattedAge = SafeJsonParsing.getString(jsonReader)
                "AccountType" -> user.accountType = SafeJsonParsing.getString(jsonReader)
                "IdToken" -> user.idToken = SafeJsonParsing.getString(jsonReader)
                "EpicToken" -> user.epicToken = SafeJsonParsing.getString(jsonReader)
                else -> jsonReader.skipValue()
            }
        }
        // This closes the object opened at the start, leaving the reader just past it so an
        // enclosing parser can continue.
        jsonReader.endObject()
        return user
    }

    /**
     * Returns false for both a null and an empty patientId, and true only when it has at least one
     * character.
     */
    fun isPatientUser(): Boolean {
        return patientId.isNullOrEmpty().not()
    }

    /**
     * In org.json, putting a null value removes the key, so null String fields are left out of the
     * output instead of being written as JSON null.
     */
    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Id", id)
            jsonObject.put("SessionId", sessionId)
            jsonObject.put("UserId", userId)
            jsonObject.put("FirstName", firstName)
            jsonObject.put("LastName", lastName)
            jsonObject.put("FullName", fullName)
            jsonObject.put("Initials", initials)
            jsonObject.put("Email", email)
            jsonObject.put("UserName", username)
            jsonObject.put("IsValidated", isValidated)
            jsonObject.put("Gender", gender)
            jsonObject.put("BirthDate", DateTime.convertDateToString(birthDate, DateTime.dobParsingFormatter))
            jsonObject.put("ExpirationDate", DateTime.convertDateToString(expirationDate, DateTime.standardToMinuteFormatter))
            jsonObject.put("PatientId", patientId)
            jsonObject.put("DeviceId", deviceId)
            jsonObject.put("AccessToken", accessToken)
            jsonObject.put("PhotoId", photoId)
            jsonObject.put("RefreshToken", refreshToken)
            // A null list omits the key, while an empty list writes []. Because getObject turns a
            // null array into an empty list, a parsed null Accounts value is written back as [].
            if (accounts != null) {
                val accountsArray = JSONArray()
                for (patient in accounts!!) {
                    accountsArray.put(patient.toJSONObject())
                }
                jsonObject.put("Accounts", accountsArray)
            }
            if (preferences != null) {
                val preferencesArray = JSONArray()
                for (preference in preferences!!) {
                    preferencesArray.put(preference.toJSONObject())
                }
                jsonObject.put("Preferences", preferencesArray)
            }
            jsonObject.put("Age", age)
            jsonObject.put("FormattedAge", formattedAge)
            jsonObject.put("AccountType", accountType)
            jsonObject.put("IdToken", idToken)
            jsonObject.put("EpicToken", epicToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
