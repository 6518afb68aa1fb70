package com.brivitra.patientengagement.onboarding.service

import android.content.Intent
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.onboarding.DocumentUpdateActivity
import com.brivitra.patientengagement.onboarding.repository.EulaRepository

/**
 * Checks the documents the user accepted during onboarding against their latest versions.
 */
internal object OnboardingDocumentService {

    /**
     * @return the intent asking the user to accept the terms of use again when they were updated
     * after the user's last acceptance (or never accepted), null when they are current or their
     * update time is unknown.
     */
    suspend fun fetchDocumentUpdateIntent(): Intent? {
        val lastUpdate = EulaRepository.getLastEulaUpdateInstant() ?: return null
        val lastConsent = EulaRepository.lastEulaConsentInstant
        if (lastConsent != null && !lastConsent.isBefore(lastUpdate)) {
            return null
        }
        val context = applicationApi?.application ?: return null
        return DocumentUpdateActivity.Launcher.createIntent(context, DocumentUpdateActivity.DocumentUpdateMode.Eula)
    }
}
