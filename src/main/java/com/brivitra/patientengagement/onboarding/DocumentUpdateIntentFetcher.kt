package com.brivitra.patientengagement.onboarding

import android.content.Intent

import com.brivitra.patientengagement.onboarding.service.OnboardingDocumentService

import kotlinx.coroutines.CoroutineScope

/**
 * Asks the document service for an update intent, if one is required.
 */
internal class DocumentUpdateIntentFetcher : suspend (CoroutineScope) -> Intent? {
    /**
     * The scope is not used; the result comes only from the document service, and a null result
     * means no update is needed.
     */
    override suspend fun invoke(scope: CoroutineScope): Intent? {
        return OnboardingDocumentService.fetchDocumentUpdateIntent()
    }
}
