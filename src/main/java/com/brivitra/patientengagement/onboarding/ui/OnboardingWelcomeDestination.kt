/*
 * Builds the onboarding welcome screen from the view model's UI state and up to two optional
 * documents. The background mode and the access button's enabled flag come from the state each
 * time this runs. The consent rows are supplied by ConsentCheckboxContent, which receives both
 * documents, the state and the nav controller. Completing the workflow stamps each present
 * document's last consent instant and then calls the outer completion callback.
 */
package com.brivitra.patientengagement.onboarding.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Navigation destination that shows the onboarding welcome screen.
 */
internal class OnboardingWelcomeDestination(
    private val firstDocument: OnboardingWelcomeViewModel.DocumentState?,
    private val secondDocument: OnboardingWelcomeViewModel.DocumentState?,
    private val onWorkflowComplete: () -> Unit,
    private val uiState: State<OnboardingWelcomeViewModel.OnboardingWelcomeUiState>,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val backgroundDisplayMode = asNavState(uiState).backgroundDisplayMode
        val enableAccessButton = asNavState(uiState).isWorkflowCompleteButtonEnabled
        
        // Safe calls skip a null document and a null updateLastConsentInstant. Both stamps run
        // before onWorkflowComplete, so completion happens after consent times are recorded.
        val onWorkflowCompleteHandler = {
            // Execute the consent completion
            firstDocument?.updateLastConsentInstant?.invoke()
            secondDocument?.updateLastConsentInstant?.invoke()
            // Complete the workflow
            onWorkflowComplete.invoke()
        }
        
        OnboardingWelcomeScreen(
            backgroundDisplayMode = backgroundDisplayMode,
            accessEnabled = enableAccessButton,
            onWorkflowComplete = onWorkflowCompleteHandler,
            content = ConsentCheckboxContent(animatedVisibilityScope, firstDocument, navController, secondDocument, uiState)
        )
    }
}
