package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.onboarding.service.EulaReacceptanceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Determines whether the user needs to be prompted to re-accept documents,
 * and builds the intent for DocumentUpdateActivity if so.
 */
internal class OnboardingUpdateCheck(
    private val context: Context,
) : suspend (CoroutineScope) -> Intent? {

    /**
     * @return (nullable) The Intent that should be used to launch the DocumentUpdateActivity if any documents need to be re-accepted, null otherwise.
     */
    override suspend fun invoke(scope: CoroutineScope): Intent? {
        // Self-submitted apps never prompt for re-acceptance, so both document checks are skipped.
        if (applicationApi?.isSelfSubmittedApp() == true) {
            return null
        }

        // A null ref API does not block the checks; only a non-null one reporting unviewed
        // onboarding returns early.
        val myChartRef = refApi
        // Nothing is checked until the user has viewed the pre-login onboarding
        if (myChartRef != null && !myChartRef.hasUserViewedPreLoginOnboarding(context)) {
            return null
        }

        // Both checks run concurrently; their results pick the document update mode
        val previousAcceptanceCheck = scope.async(block = DocumentUpdateIntentFetcher())
        // Started before either await so both checks run in parallel; each await only waits for
        // its own result.
        val acceptsInAppEulaCheck = scope.async { EulaReacceptanceHelper.shouldRemind() }

        // A true previous-acceptance result alone gives Eula mode and adds Both when the reminder
        // is also due; the reminder alone gives PrivacyPolicy; neither gives null.
        return when {
            previousAcceptanceCheck.await() != null ->
                if (acceptsInAppEulaCheck.await()) {
                    // We may need to update both ToU and PP
                    DocumentUpdateActivity.Launcher.createIntent(
                        context,
                        DocumentUpdateActivity.DocumentUpdateMode.Both
                    )
                } else {
                    DocumentUpdateActivity.Launcher.createIntent(
                        context,
                        DocumentUpdateActivity.DocumentUpdateMode.Eula
                    )
                }
            // Reached only when the previous-acceptance check was false.
            acceptsInAppEulaCheck.await() ->
                DocumentUpdateActivity.Launcher.createIntent(
                    context,
                    DocumentUpdateActivity.DocumentUpdateMode.PrivacyPolicy
                )
            else -> null
        }
    }
}
