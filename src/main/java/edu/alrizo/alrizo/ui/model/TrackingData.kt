/*
 * Builds an analytics payload for one screen. Authentication is derived at construction, and
 * baseData then fills fixed keys. User, patient and location values are filled only when
 * authenticated, with empty strings as fallbacks. detailData is merged last, so its keys override
 * base keys of the same name. All values are computed once, when the object is created.
 */
package edu.alrizo.alrizo.ui.model

import android.app.Application
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.isAuthenticated
import edu.alrizo.alrizo.utility.TealiumHelper

data class TrackingData(
    val screenName: String,
    val fileName:String = "",
    val application: Application? = null,
    val currentIdentity: Identity? = null,
    val currentPatient: Patient? = null,
    val isAuthenticated: Boolean = application?.let { currentIdentity.isAuthenticated(it) } ?: false,
    val detailData: Map<String, Any> = mapOf()
) {
    // Each id is the label sent as user_age_range; UNKNOWN sends an empty string.
    enum class AgeBucket(val id: String) {
        UNKNOWN(""),
        BUCKET1("65+"),
        BUCKET2("55-64"), // 55 to 64
        BUCKET3("45-54"), // 45 to 54
        BUCKET4("35-44"), // 35 to 44
        BUCKET5("25-34"), // 25 to 34
        BUCKET6("<25")
    }

    // Thresholds are checked from the highest down, so the first match wins: "60" fails 65 but
    // passes 55, giving BUCKET2 ("55-64"). Negative numbers fall to BUCKET6, and non-numeric text
    // such as "abc" throws in toInt and yields UNKNOWN.
    fun bucketForAge(age: String): AgeBucket {
        // Output the unknown bucket if the age can't be parsed
        return try {
            val intAge = age.toInt()

            when {
                intAge >= 65 -> {
                    AgeBucket.BUCKET1
                }
                intAge >= 55 -> {
                    AgeBucket.BUCKET2
                }
                intAge >= 45 -> {
                    AgeBucket.BUCKET3
                }
                intAge >= 35 -> {
                    AgeBucket.BUCKET4
                }
                intAge >= 25 -> {
                    AgeBucket.BUCKET5
                }
                else -> {
                    AgeBucket.BUCKET6
                }
            }
        } catch (e: Exception) {
            AgeBucket.UNKNOWN
        }
    }

    // One less than the account count, or -1 when there is no identity or no account list; three
    // accounts give 2, and -1 is reported as proxy count "0".
    private val lastAccountIndex = (currentIdentity?.accounts?.size ?: 0) - 1

    private val baseData: Map<String, Any> = run {
        // Uses the language tag of the first system locale, not the app's, or empty if there is
        // none.
        val country: String = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)?.toLanguageTag() ?: ""

        mapOf(
            "version" to "1.6.1",
            "client_id" to TealiumHelper.getDeviceId(),
            "session_id" to if (isAuthenticated) currentIdentity?.sessionId ?: "" else "",
            "file_name" to fileName,
            "screen_name" to screenName,
            "user_language" to country,
            "authentication_status" to if (isAuthenticated) "authenticated" else "unauthenticated",
            "idm_user_id" to if (isAuthenticated) currentIdentity?.userId ?: "" else "",
            "mc_number" to if (isAuthenticated) currentPatient?.id ?: "" else "",
            "proxy_count" to if (isAuthenticated) if (lastAccountIndex < 0) "0" else lastAccountIndex.toString() else "",
            "is_proxy" to if (isAuthenticated) currentPatient?.isProxy ?: "false" else "false",
            "user_age_range" to if (isAuthenticated) (currentIdentity?.age?.let { bucketForAge(it) }?.id ?: "") else "",
            "location_state" to if (isAuthenticated) (currentPatient?.address?.state ?: "") else "",
            "location_city" to if (isAuthenticated) (currentPatient?.address?.city ?: "") else "",
            "location_zip" to if (isAuthenticated) (currentPatient?.address?.postalCode ?: "") else "",
            "gdpr_flag" to TealiumHelper.getGDPRConsent()
        )
    }

    // The actual data that will go out
    val data: Map<String, Any> = baseData + detailData
}
