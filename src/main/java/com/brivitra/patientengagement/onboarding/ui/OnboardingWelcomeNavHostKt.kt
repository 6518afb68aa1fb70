/*
 * Builds the onboarding welcome navigation graph. It gets the view model for the given workflow
 * and collects its UI state once. That state and one NavHostController go to every destination.
 * The welcome screen is the start, and the document screens are registered only for non-null
 * documents.
 */
package com.brivitra.patientengagement.onboarding.ui

import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

/**
 * eula and privacyPolicy default to the view model's first and second documents; passing null
 * leaves that document's screen out of the graph.
 */
@Composable
fun OnboardingWelcomeNavHost(
    workflow: OnboardingWelcomeViewModel.Workflow,
    viewModel: OnboardingWelcomeViewModel = viewModel(
        factory = OnboardingWelcomeViewModel.FACTORY,
        extras = OnboardingWelcomeViewModel.createExtras(workflow)
    ),
    eula: OnboardingWelcomeViewModel.DocumentState? = viewModel.firstDocument,
    privacyPolicy: OnboardingWelcomeViewModel.DocumentState? = viewModel.secondDocument,
    onWorkflowComplete: () -> Unit,
) {
    // Remembered across recompositions so every destination pushes onto one back stack.
    val navController: NavHostController = rememberNavController()
    // Passed down as a State rather than its value, so destinations read it where they compose and
    // recompose on change.
    val uiState = viewModel.uiState.collectAsState()

    // Forward moves slide screens in and out vertically by their full height; on pop the revealed
    // screen appears at full opacity at once while the leaving one slides away.
    NavHost(
        navController = navController,
        startDestination = OnboardingWelcomeScreen,
        enterTransition = { slideInVertically(initialOffsetY = { it }) },
        exitTransition = { slideOutVertically(targetOffsetY = { it }) },
        popEnterTransition = { fadeIn(initialAlpha = 1f) },
        popExitTransition = { slideOutVertically(targetOffsetY = { it }) },
    ) {
        composable<OnboardingWelcomeScreen>(
            content = OnboardingWelcomeDestination(eula, privacyPolicy, onWorkflowComplete, uiState, navController)
        )

        // If eula is null no EulaScreen route exists, and the consent content also draws no EULA
        // row that could navigate to it.
        eula?.let {
            composable<EulaScreen>(content = AcceptButtonDestination(eula, navController))
        }

        privacyPolicy?.let {
            composable<PrivacyPolicyScreen>(content = AcknowledgeButtonDestination(privacyPolicy, navController))
        }
    }
}

// Reads the collected UI state; also used by [ConsentCheckboxContent].
@JvmName("asNavState")
internal fun asNavState(
    state: State<OnboardingWelcomeViewModel.OnboardingWelcomeUiState>
): OnboardingWelcomeViewModel.OnboardingWelcomeUiState = state.value
