package com.brivitra.patientengagement.onboarding

import com.brivitra.patientengagement.onboarding.service.EulaReacceptanceHelper

/**
 * Records the user's consent to the Privacy Policy.
 */
internal class PreLoginPrivacyConsentCallback(
    private val helper: EulaReacceptanceHelper,
) : () -> Unit {
    /**
     * Called when the Privacy Policy is accepted, storing the consent instant on the reacceptance
     * helper.
     */
    override fun invoke() = helper.updateLastPrivacyPolicyConsentInstant()
}
