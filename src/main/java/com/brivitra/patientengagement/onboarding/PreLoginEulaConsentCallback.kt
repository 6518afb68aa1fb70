package com.brivitra.patientengagement.onboarding

import com.brivitra.patientengagement.onboarding.service.EulaVisibilityHelper

/**
 * Records the user's consent to the Terms of Use.
 */
internal class PreLoginEulaConsentCallback(
    private val helper: EulaVisibilityHelper,
) : () -> Unit {
    override fun invoke() {
        // Called when the Terms of Use are accepted, storing the consent instant for later checks.
        helper.updateLastEulaConsentInstant()
    }
}
