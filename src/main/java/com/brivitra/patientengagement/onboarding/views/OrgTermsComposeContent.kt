package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.Composable

// Content of the view's surface; renders the org terms and conditions screen.
internal class OrgTermsComposeContent(private val view: OrgTermsConditionsView) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Delegates to the view, so the surface renders whatever that composable currently shows.
        view.OrgTermsConditionsComposeView()
    }
}
