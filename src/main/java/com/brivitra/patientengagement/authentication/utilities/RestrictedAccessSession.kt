/*
 * Keeps one process-wide restricted-access session whose five fields can only be changed through
 * this object's methods. startSession fills the patient context, user, patient and organization
 * from an authentication response and the chosen phonebook entry. The theme is kept apart: only
 * setTheme assigns it, and startSession leaves it unchanged. clearSession resets all five fields
 * to null.
 */
package com.brivitra.patientengagement.authentication.utilities

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.models.RestrictedAccessOrganization
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatient
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext
import com.brivitra.patientengagement.authentication.models.RestrictedAccessUser
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils

/**
 * Holds the restricted-access session state built from an authentication response.
 */
internal object RestrictedAccessSession {
    var patientContext: RestrictedAccessPatientContext? = null
        private set
    var user: RestrictedAccessUser? = null
        private set
    var patient: RestrictedAccessPatient? = null
        private set
    var organization: RestrictedAccessOrganization? = null
        private set
    var theme: IPETheme? = null
        private set

    /**
     * Sets the theme held by the session.
     */
    fun setTheme(theme: IPETheme?) {
        this.theme = theme
    }

    /**
     * Starts a restricted-access session from the given authentication response.
     * @param authResponse
     * @param orgPhonebookEntry the selected phonebook entry from which the auth response is generated
     * @return the new patient context
     */
    fun startSession(
        authResponse: AuthenticateResponse,
        orgPhonebookEntry: IPEPhonebookEntry
    ): RestrictedAccessPatientContext? {
        // The account id from the response is passed as both the second and third constructor
        // arguments.
        val patientContext = RestrictedAccessPatientContext(
            orgPhonebookEntry.orgId,
            authResponse.userData.accountId,
            authResponse.userData.accountId
        )
        RestrictedAccessSession.patientContext = patientContext
        // Converting userData to JSON and back with the Gson set up for RestrictedAccessUser
        // builds a new user object from the fields the two types share.
        RestrictedAccessSession.user =
            GsonUtil.getGson(RestrictedAccessUser::class.java).let {
                it.fromJson(
                    it.toJson(authResponse.userData),
                    RestrictedAccessUser::class.java
                )
            }
        // Uses a safe call, so the timeout from serverData is set only when the conversion
        // produced a user. The timeout is stored as a Double.
        RestrictedAccessSession.user?.apply {
            ticketTimeout = authResponse.serverData.ticketTimeout.toDouble()
        }
        RestrictedAccessSession.patient =
            GsonUtil.getGson(RestrictedAccessPatient::class.java).let {
                it.fromJson(
                    it.toJson(authResponse.userData),
                    RestrictedAccessPatient::class.java
                )
            }
        // If unwrapping the patient's own homeUrl gives null, the phonebook entry's url is used
        // instead, so homeUrl ends up null only if that url is null too.
        RestrictedAccessSession.patient?.apply {
            var patientHomeUrl = StringUtils.unwrap(this.homeUrl)
            if(patientHomeUrl == null) {
                patientHomeUrl = orgPhonebookEntry.url
            }
            homeUrl = patientHomeUrl
        }

        RestrictedAccessSession.organization = RestrictedAccessOrganization(authResponse.userData, orgPhonebookEntry)
        return patientContext
    }

    /**
     * Also clears the theme, which startSession does not reset. After this call every getter
     * returns null until the next startSession or setTheme.
     */
    fun clearSession() {
        patientContext = null
        patient = null
        user = null
        organization = null
        theme = null
    }

    /**
     * Returns the singleton itself so Java code can call getInstance() instead of using the
     * INSTANCE field.
     */
    @JvmStatic
    fun getInstance(): RestrictedAccessSession = this
}
