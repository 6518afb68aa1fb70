package com.brivitra.patientengagement.onboarding.service

import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.onboarding.repository.EulaRepository
import java.time.Clock
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.time.toJavaDuration

/**
 * Determines whether the EULA checkbox should be visible, given the component flags
 * and the stored EULA update and consent timestamps.
 */
object EulaVisibilityHelper {

    /**
     * @return `true` when the EULA was updated after the user's last consent and the
     * reset timeout counted from that update has elapsed
     */
    suspend fun isTermsCheckboxVisible(): Boolean {
        // The component flag overrides every timestamp check.
        if (isEulaCheckboxHidden()) return false
        // Without a known update time there is nothing to re-accept, so the box stays hidden.
        val lastEulaUpdate = EulaRepository.getLastEulaUpdateInstant() ?: return false
        // No stored consent shows the box at once, without waiting for the timeout.
        val lastEulaConsent = EulaRepository.lastEulaConsentInstant ?: return true
        val grace = lastEulaUpdate.plus(resetTimeout.toJavaDuration())
        // Consent at exactly the update instant counts as current, so only a strictly older
        // consent shows the box, e.g. update at 10:00 with a 24h timeout stays hidden until after
        // 10:00 next day.
        return lastEulaConsent < lastEulaUpdate && ZonedDateTime.now(Clock.systemUTC()) > grace
    }

    /**
     * Reports true when the reference component asks to suppress the EULA checkbox.
     * A missing component API (refApi == null) is treated as "not hidden".
     */
    fun isEulaCheckboxHidden(): Boolean = refApi?.shouldHideEulaCheckbox ?: false

    /**
     * Records the user-acceptance timestamp at now (UTC).
     */
    fun updateLastEulaConsentInstant() {
        EulaRepository.lastEulaConsentInstant = ZonedDateTime.now(ZoneOffset.UTC)
    }
}
