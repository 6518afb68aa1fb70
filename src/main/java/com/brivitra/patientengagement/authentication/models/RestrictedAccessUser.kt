/*
 * Represents the user of a restricted-access session. It takes its patient from
 * RestrictedAccessSession and forwards nickname and security checks to it, while expiry counts
 * from the object's creation.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import androidx.annotation.Keep
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession
import java.util.Date

/**
 * User of a restricted-access session; patient data is taken from the session
 */
@Keep
class RestrictedAccessUser : MyChartUser() {

    override fun getNickname(): String? = patient?.nickname

    override fun getNickname(context: Context?, returnPropUserOnError: Boolean): String? {
        val user = patient?.getNickname(context, returnPropUserOnError)
        // This falls back to the MyChartUser nickname when there is no patient or the patient
        // returns null.
        return user ?: super.getNickname(context, returnPropUserOnError)
    }

    var ticketTimeout : Double = 0.0

    /**
     * This is set at construction and never reassigned, so expiry counts from when the object was
     * created.
     */
    private var creationTimestamp : Date = Date()

    override fun getPatient(): MyChartPatient? = RestrictedAccessSession.patient

    override fun isTimeout(): Boolean {
        val now = Date().time
        // Both times are in milliseconds. For example, with ticketTimeout 60000 and creation at t,
        // the result becomes true once now reaches t + 60000.
        return now > (creationTimestamp.time + ticketTimeout - 1)
    }

    override fun hasSecurityPoint(feature: String): Boolean {
        // With no patient, this returns false.
        return patient?.hasSecurityPoint(feature) == true
    }
}
