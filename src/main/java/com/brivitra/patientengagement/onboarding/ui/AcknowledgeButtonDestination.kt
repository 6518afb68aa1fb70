/*
 * Shows a document with an acknowledge button as a navigation destination, built the same way as
 * the accept destination. The instance is the composable content that a navigation graph invokes.
 * Acknowledging calls setUserConsent(true) on the shared document state and pops the back stack,
 * while returning only pops.
 */
package com.brivitra.patientengagement.onboarding.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brivitra.patientengagement.onboarding.R

/**
 * Navigation destination that shows a document with an acknowledge button.
 */
internal class AcknowledgeButtonDestination(
    private val document: OnboardingWelcomeViewModel.DocumentState,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val context = LocalContext.current
        
        // Collect the document's state flow
        val documentState = document.uiStateFlow.collectAsState()
        
        // Only the button label differs from the accept destination. Acknowledgement is recorded
        // through the same consent setter as acceptance, so the two leave the document in the same
        // consent state.
        ActionableDocumentScreen(
            uri = document.uri,
            actionTextRes = R.string.wp_onboarding_acknowledge_button_text,
            onAction = {
                document.setUserConsent(true)
                navController.popBackStack()
            },
            onReturn = { navController.popBackStack() }
        )
    }
}
