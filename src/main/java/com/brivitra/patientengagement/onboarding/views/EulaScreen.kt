package com.brivitra.patientengagement.onboarding.views

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.ui.ActionableDocumentScreen

/**
 * Shows the terms of use, or the privacy policy, with a button to accept it.
 */
object EulaScreen {

    /**
     * @param usePrivacyUrl Whether [eulaUrl] is the privacy policy rather than the terms of use.
     */
    @Composable
    fun show(
        usePrivacyUrl: Boolean,
        eulaUrl: String?,
        acceptEula: (android.content.Context) -> Unit,
        acceptPrivacyPolicy: (android.content.Context) -> Unit,
        dismiss: (android.content.Context) -> Unit
    ) {
        val context = LocalContext.current
        ActionableDocumentScreen(
            uri = Uri.parse(eulaUrl ?: ""),
            actionTextRes = R.string.wp_onboarding_accept_button,
            onAction = { if (usePrivacyUrl) acceptPrivacyPolicy(context) else acceptEula(context) },
            onReturn = { dismiss(context) }
        )
    }
}
