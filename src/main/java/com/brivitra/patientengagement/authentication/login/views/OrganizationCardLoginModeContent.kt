/*
 * Chooses which login form an organization card draws, based on the `LoginMode` passed to
 * `invoke`. `HideAll` draws nothing; the other three shown modes each map to one container
 * composable. All state and callbacks are fixed per instance, while the mode arrives per call, so
 * one instance can draw whichever mode it is handed. Each branch forwards a subset of the held
 * values. Several Context-taking callbacks are turned into no-argument lambdas by binding the held
 * context, while others are passed through still expecting a `Context`. `animatedContentScope` is
 * not read.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * `username`, `password` and their setters are shared by the EpicID and username/password
 * branches, so both forms read and write the same credential values. `myChartCentralUsername`,
 * biometrics, passcode and `loginMethods` are used only by the Secondary branch.
 */
internal class OrganizationCardLoginModeContent(
    private val usernameLabel: String,
    private val username: String,
    private val setUsername: (String, LoginMode) -> Unit,
    private val passwordLabel: String,
    private val password: String,
    private val setPassword: (String) -> Unit,
    private val onCredentialLoginSelected: (Context) -> Unit,
    private val context: Context,
    private val transitionModeForAXFocus: LoginMode?,
    private val canLaunchForgotUsernameWorkflow: Boolean,
    private val canLaunchForgotPasswordWorkflow: Boolean,
    private val hasSupportOptions: Boolean,
    private val onForgotUsernameSelected: (Context) -> Unit,
    private val onForgotPasswordSelected: (Context) -> Unit,
    private val onNeedHelpSelected: () -> Unit,
    private val theme: IPETheme,
    private val showSecondaryPasskeyButton: Boolean,
    private val onContinueSelected: (Context) -> Unit,
    private val onEditUsernameSelected: (Context) -> Unit,
    private val onPasskeySelected: () -> Unit,
    private val orgName: String,
    private val usernameServiceLoading: Boolean,
    private val triggerUsernameFocusOnAppear: Boolean,
    private val isMyChartCentral: Boolean,
    private val isSelectedOrganizationCard: Boolean,
    private val onForgotEpicIDPasswordSelected: (Context) -> Unit,
    private val onMyChartCentralSupportSelected: () -> Unit,
    private val verifyingPasskey: Boolean,
    private val scrollState: ScrollState,
    private val showPrimaryPasskeyButton: Boolean,
    private val myChartCentralUsername: String,
    private val disableAllButtons: Boolean,
    private val hasBiometricsSetUp: Boolean,
    private val hasPasscodeSetUp: Boolean,
    private val onBiometricLoginSelected: () -> Unit,
    private val onEditPasskeyIdentifierSelected: (Context) -> Unit,
    private val onPasscodeSelected: (Context) -> Unit,
    private val loginMethods: List<OrganizationCardViewModel.LoginMethodModel>
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, loginMode: LoginMode) {
        // This `when` is a statement, so a `LoginMode` matched by none of the four branches draws
        // nothing, just like `HideAll`.
        when (loginMode) {
            is LoginMode.HideAll -> {}
            is LoginMode.EpicIDContainer -> {
                // `onCredentialLoginSelected` and `onPasskeySelected` are wrapped in lambdas that
                // take no arguments, with the first binding the held context. The forgot-username,
                // forgot-password, forgot-EpicID-password and edit-username callbacks are passed
                // unchanged, so `EpicIDContainer` must supply a `Context` when it calls them. The
                // mode itself is passed on as `loginMode`, and horizontal padding here is 12dp.
                EpicIDContainer(
                    usernameLabel = usernameLabel,
                    username = username,
                    setUsername = setUsername,
                    passwordLabel = passwordLabel,
                    password = password,
                    setPassword = setPassword,
                    showSecondaryPasskeyButton = showSecondaryPasskeyButton,
                    loginMode = loginMode,
                    onContinueSelected = onContinueSelected,
                    onEditUsernameSelected = onEditUsernameSelected,
                    onCredentialLoginSelected = { onCredentialLoginSelected(context) },
                    onPasskeySelected = { onPasskeySelected() },
                    orgName = orgName,
                    usernameServiceLoading = usernameServiceLoading,
                    transitionModeForAXFocus = transitionModeForAXFocus,
                    triggerUsernameFocusOnAppear = triggerUsernameFocusOnAppear,
                    canLaunchForgotUsernameWorkflow = canLaunchForgotUsernameWorkflow,
                    canLaunchForgotPasswordWorkflow = canLaunchForgotPasswordWorkflow,
                    hasSupportOptions = hasSupportOptions,
                    isMyChartCentral = isMyChartCentral,
                    isSelectedOrganizationCard = isSelectedOrganizationCard,
                    onForgotEpicIDPasswordSelected = onForgotEpicIDPasswordSelected,
                    onForgotUsernameSelected = onForgotUsernameSelected,
                    onForgotPasswordSelected = onForgotPasswordSelected,
                    onNeedHelpSelected = onNeedHelpSelected,
                    onMyChartCentralSupportSelected = onMyChartCentralSupportSelected,
                    verifyingPasskey = verifyingPasskey,
                    scrollState = scrollState,
                    theme = theme,
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 12.dp))
            }
            is LoginMode.Secondary -> {
                // The passkey option needs both the primary passkey flag and a non-blank username.
                // For example, a flag of true with a username of three spaces gives false, because
                // `isBlank` counts whitespace-only text as blank.
                val myChartCentralPasskeyEnabled =
                    showPrimaryPasskeyButton && !myChartCentralUsername.isBlank()
                val buttonsEnabled = !disableAllButtons

                // `hasPasskey` comes from the combined check above, while `isPasskeyEnabled` is
                // taken from `isSelectedOrganizationCard`, so these are two independent inputs.
                // `onEditSelected` is passed still expecting a `Context`, only the passcode
                // callback has the held context bound, and `transitionModeForAXFocus` is passed as
                // `mode`.
                SecondaryLoginContainer(
                    hasBiometrics = hasBiometricsSetUp,
                    hasPasscode = hasPasscodeSetUp,
                    hasPasskey = myChartCentralPasskeyEnabled,
                    onBiometricLoginSelected = onBiometricLoginSelected,
                    onEditSelected = onEditPasskeyIdentifierSelected,
                    onPasscodeLoginSelected = { onPasscodeSelected(context) },
                    onPasskeyLoginSelected = { onPasskeySelected() },
                    username = myChartCentralUsername,
                    loginMethods = loginMethods,
                    mode = transitionModeForAXFocus,
                    isVerifying = verifyingPasskey,
                    buttonsEnabled = buttonsEnabled,
                    isPasskeyEnabled = isSelectedOrganizationCard,
                    theme = theme,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
            is LoginMode.UsernamePassword -> {
                // `setUsername` is passed unchanged and still takes a `LoginMode` along with the
                // text. The need-help callback is passed as `onExtraSupportSelected`, and the
                // three forgot/support flags map one-to-one onto the container's enable flags.
                // This form gets 24dp of horizontal padding, double the EpicID form's 12dp.
                UsernameAndPasswordContainer(
                    usernameLabel = usernameLabel,
                    username = username,
                    setUsername = setUsername,
                    passwordLabel = passwordLabel,
                    password = password,
                    setPassword = setPassword,
                    onLoginSelected = { onCredentialLoginSelected(context) },
                    transitionModeForAXFocus = transitionModeForAXFocus,
                    isForgotUsernameEnabled = canLaunchForgotUsernameWorkflow,
                    isForgotPasswordEnabled = canLaunchForgotPasswordWorkflow,
                    isForgotLoginExtraSupportOptionEnabled = hasSupportOptions,
                    onForgotUsernameSelected = onForgotUsernameSelected,
                    onForgotPasswordSelected = onForgotPasswordSelected,
                    onExtraSupportSelected = onNeedHelpSelected,
                    theme = theme,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp))
            }
        }
    }
}
