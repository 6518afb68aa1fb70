package com.brivitra.patientengagement.onboarding.service

import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyRepository
import java.time.Clock
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.time.toJavaDuration

/**
 * Determines whether the user should be prompted to accept the updated terms again.
 */
object EulaReacceptanceHelper {

    /**
     * @return true when the user should be prompted to (re)read or accept the terms.
     */
    suspend fun shouldRemind(): Boolean = isReacceptanceDue() || isEpicSubmittedAppExpired()

    /**
     * User accepted:
     *  - record "now" as the user's acceptance timestamp.
     *  - for Epic-submitted apps, record the current update instant as seen.
     */
    fun updateLastPrivacyPolicyConsentInstant() {
        PrivacyPolicyRepository.lastPrivacyPolicyConsentInstant = ZonedDateTime.now(ZoneOffset.UTC)
        // Runs after the consent time is stored so both reminder sources are cleared by one
        // acceptance.
        clearStoredAcceptance()
    }

    /**
     * `true` when a fresh agreement is required because:
     * - the terms have been updated since the user's last acceptance, AND
     * - the reset timeout counted from that update has elapsed.
     */
    private suspend fun isReacceptanceDue(): Boolean {
        val lastEula  = PrivacyPolicyRepository.getLastPrivacyPolicyUpdateInstant()           ?: return false
        // A user who never accepted is prompted immediately, ignoring the timeout.
        val lastAgree = PrivacyPolicyRepository.lastPrivacyPolicyConsentInstant               ?: return true
        val grace     = lastEula.plus(privacyPolicyResetTimeout.toJavaDuration())
        // Strict comparisons: consent equal to the update counts as accepted, and the prompt
        // starts only after update plus timeout, e.g. update 09:00 with a 2h timeout prompts from
        // just after 11:00.
        return lastAgree < lastEula && ZonedDateTime.now(Clock.systemUTC()) > grace
    }

    /**
     * `true` when the current app is Epic-submitted AND its recorded update instant
     * is missing or older than the current one.
     */
    private fun isEpicSubmittedAppExpired(): Boolean {
        // A missing application API, or a non Epic-submitted app, never triggers this reminder.
        if (!(applicationApi?.isEpicSubmittedApp ?: return false)) return false
        val current = PrivacyPolicyRepository.lastPrivacyPolicyUpdateInstantEpicSubmitted ?: return false
        // A current instant with none recorded yet means the update was never seen, so the user is
        // reminded.
        val seen    = PrivacyPolicyRepository.lastRecordedPrivacyPolicyUpdateInstantEpicSubmitted ?: return true
        // Equal instants count as seen, so accepting once stops this reminder until the current
        // instant moves later.
        return seen < current
    }

    /**
     * Marks the current Epic-submitted update instant as seen.
     */
    private fun clearStoredAcceptance() {
        if (applicationApi?.isEpicSubmittedApp == true) {
            // A missing current instant leaves the recorded one unchanged.
            PrivacyPolicyRepository.lastPrivacyPolicyUpdateInstantEpicSubmitted?.let {
                PrivacyPolicyRepository.lastRecordedPrivacyPolicyUpdateInstantEpicSubmitted = it
            }
        }
    }
}
