/*
 * Shows a document with an accept button as a navigation destination. The class is itself the
 * composable content function that a navigation graph calls with its animation scope and back
 * stack entry. Accepting records consent on the shared document state and then pops back.
 */
package com.brivitra.patientengagement.onboarding.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brivitra.patientengagement.onboarding.R

/**
 * Navigation destination that shows a document with an accept button.
 */
internal class AcceptButtonDestination(
    private val document: OnboardingWelcomeViewModel.DocumentState,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Both callbacks pop the back stack. Only the action path calls setUserConsent(true);
        // returning leaves the document's consent untouched.
        ActionableDocumentScreen(
            uri = document.uri,
            actionTextRes = R.string.wp_onboarding_accept_button,
            onAction = {
                document.setUserConsent(true)
                navController.popBackStack()
            },
            onReturn = { navController.popBackStack() }
        )
    }
}
