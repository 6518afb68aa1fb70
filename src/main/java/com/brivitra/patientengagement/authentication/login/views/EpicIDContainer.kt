/*
 * Renders the login inputs for the Epic ID modes and switches between a username-only step and a
 * username-plus-password step according to loginMode, while MyChart Central shows both fields
 * throughout. EpicIDContainer owns the remembered state: focus requesters, pending-focus flags,
 * field bottom edges in root pixels, the measured text height and a button cooldown flag. It hands
 * that state to an EpicIDContainerUsernameContent, which AnimatedContent invokes for each (mode,
 * expanded) pair. Fields record their bottom edges as they are laid out, and on focus or a
 * keyboard action scrollAboveKeyboard scrolls by however far that edge falls below the keyboard
 * top. Flags set before continuing are consumed by LaunchedEffects once loginMode changes, which
 * moves focus to the field that just appeared.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.text.InputType
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextField
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Login inputs for the Epic ID modes: one username field first (OneField); once the username is
 * continued, the entered username with an edit button and the password field (EpicID or Local).
 * MyChart Central shows both fields at once.
 */
@Composable
internal fun EpicIDContainer(
    usernameLabel: String,
    username: String,
    setUsername: (String, LoginMode) -> Unit,
    passwordLabel: String,
    password: String,
    setPassword: (String) -> Unit,
    showSecondaryPasskeyButton: Boolean,
    loginMode: LoginMode,
    onContinueSelected: (Context) -> Unit,
    onEditUsernameSelected: (Context) -> Unit,
    onCredentialLoginSelected: () -> Unit,
    onPasskeySelected: () -> Unit,
    orgName: String,
    usernameServiceLoading: Boolean,
    transitionModeForAXFocus: LoginMode?,
    triggerUsernameFocusOnAppear: Boolean,
    canLaunchForgotUsernameWorkflow: Boolean,
    canLaunchForgotPasswordWorkflow: Boolean,
    hasSupportOptions: Boolean,
    isMyChartCentral: Boolean,
    isSelectedOrganizationCard: Boolean,
    onForgotEpicIDPasswordSelected: (Context) -> Unit,
    onForgotUsernameSelected: (Context) -> Unit,
    onForgotPasswordSelected: (Context) -> Unit,
    onNeedHelpSelected: () -> Unit,
    onMyChartCentralSupportSelected: () -> Unit,
    verifyingPasskey: Boolean,
    scrollState: ScrollState,
    theme: IPETheme,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    val usernameFocusRequester = remember { FocusRequester() }
    val passwordFocusRequester = remember { FocusRequester() }
    // Set to true just before a continue, so the password field takes focus once it appears. The
    // LaunchedEffect keyed on showPasswordField clears the flag and requests that focus.
    val requestPasswordFocusOnExpansion = remember { mutableStateOf(false) }
    // Set by the edit-username row's click and consumed by the LaunchedEffect keyed on loginMode,
    // which refocuses the username field once the password field is hidden again.
    val requestUsernameFocusOnAppear = remember { mutableStateOf(false) }
    val triggerShowKeyboard = remember { mutableStateOf(false) }
    // Bottom edges in root pixels hold 0 until the first layout pass, so an early scroll computes
    // a negative overlap and does nothing.
    val usernameFieldBottomPx = remember { mutableFloatStateOf(0f) }
    val passwordFieldBottomPx = remember { mutableFloatStateOf(0f) }
    val textHeight = remember { mutableStateOf(0.dp) }
    // Both primary buttons include this flag in their enabled state, and each of their clicks
    // launches disableButtonTemporarily with it after the callback has run.
    val buttonTempDisabled = remember { mutableStateOf(false) }
    var shouldShowForgotInfoScreen by remember { mutableStateOf(false) }

    // The keyboard covers the screen from its top down; without a keyboard its top is the screen's bottom.
    val screenHeightPx = with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    // Example: with a 2000 px screen and an IME inset of 800 px, the keyboard top is 1200 px; with
    // no keyboard the inset is 0 and the top is 2000 px.
    val keyboardTopPx = screenHeightPx - WindowInsets.ime.getBottom(density)

    // Once the username is continued (EpicID or Local), the password field is shown.
    val showPasswordField = loginMode == LoginMode.EpicID || loginMode == LoginMode.Local
    val epicIDText = stringResource(R.string.wp_login_epic_id)
    // This string is the username field's label and accessibility text, and the edit row appends
    // the username to it. A blank label falls back to the default string, which embeds only the
    // Epic ID text.
    val oneFieldContentDescription = if (usernameLabel.isBlank()) {
        stringResource(R.string.wp_login_username_or_epic_id_default, epicIDText)
    } else {
        stringResource(R.string.wp_login_username_or_epic_id_override, usernameLabel, epicIDText)
    }
    // Both an empty label and one made only of spaces fall back to the default password string.
    val passwordLabelResolved = passwordLabel.ifBlank { stringResource(R.string.wp_login_password) }

    // Reruns only when transitionModeForAXFocus changes, and moves focus only if the value is a
    // LoginMode.EpicIDContainer and TalkBack is on.
    LaunchedEffect(transitionModeForAXFocus) {
        if (transitionModeForAXFocus is LoginMode.EpicIDContainer && AccessibilityUtil.isTalkBackEnabled(context)) {
            usernameFocusRequester.requestFocus()
        }
    }
    // Keyed on loginMode too, so returning from the password step reruns it. The flag is cleared
    // before the focus request so that a later mode change does not refocus. It is skipped while
    // the password field is visible, and in that case the flag stays pending.
    LaunchedEffect(triggerUsernameFocusOnAppear, loginMode) {
        if ((triggerUsernameFocusOnAppear || requestUsernameFocusOnAppear.value) && !showPasswordField) {
            requestUsernameFocusOnAppear.value = false
            triggerShowKeyboard.value = true
            usernameFocusRequester.requestFocus()
        }
    }
    // Fires on each flip of showPasswordField. On false to true with the flag set, the password
    // field takes focus; without the flag, a mode change leaves focus where it was.
    LaunchedEffect(showPasswordField) {
        if (showPasswordField && requestPasswordFocusOnExpansion.value) {
            requestPasswordFocusOnExpansion.value = false
            passwordFocusRequester.requestFocus()
        }
    }

    // Rebuilt on every composition so that it captures the current props; the remembered state
    // objects it receives are the same instances each time.
    val usernameContent = EpicIDContainerUsernameContent(
        isMyChartCentral, username, password, setUsername, setPassword, onContinueSelected, context,
        showPasswordField, oneFieldContentDescription, usernameFocusRequester, coroutineScope, keyboardTopPx,
        screenHeightPx, scrollState, requestPasswordFocusOnExpansion, triggerShowKeyboard, usernameFieldBottomPx,
        passwordFocusRequester, passwordFieldBottomPx, density, onEditUsernameSelected,
        "$oneFieldContentDescription, $username", textHeight, requestUsernameFocusOnAppear
    )

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        EpicIDLabel(usernameLabel = usernameLabel, loginMode = loginMode, modifier = Modifier.padding(vertical = 4.dp))
        // Keying on the pair means a change to either loginMode or expansion runs the animation,
        // and each content slot is called with the pair it renders.
        AnimatedContent(targetState = loginMode to showPasswordField, label = "Epic ID username") {
            usernameContent(it)
        }
        // The password field appears once the step has expanded and at all times in Central.
        if (showPasswordField || isMyChartCentral) {
            Spacer(modifier = Modifier.height(12.dp))
            MyChartText(text = passwordLabelResolved, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), fontRamp = FontRamp.Subtle)
            // The keyboard Go action calls onCredentialLoginSelected directly. The field reports
            // its bottom edge as y plus height, so y = 900 with a height of 120 gives 1020.
            MyChartSecureTextField(
                startingValue = password,
                onTextChangedCallback = setPassword,
                text = passwordLabelResolved,
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                options = listOf("password"),
                imeAction = ImeAction.Go,
                onAction = onCredentialLoginSelected,
                modifier = Modifier
                    .focusRequester(passwordFocusRequester)
                    .onGloballyPositioned { passwordFieldBottomPx.floatValue = it.positionInRoot().y + it.size.height },
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        if (showPasswordField || isMyChartCentral) {
            // The login button uses isNotEmpty, so a username of "  " enables it, while the
            // continue button below uses isNotBlank and stays disabled for that input.
            CoreButton(
                text = stringResource(R.string.wp_login_login_button),
                tone = ButtonTone.CUSTOM,
                toneColor = Color(theme.getBrandedColor(context, IPETheme.BrandedColor.LOGIN_BUTTON_COLOR)),
                textColor = Color(theme.getBrandedColor(context, IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR)),
                priority = ButtonPriority.PRIMARY,
                enabled = username.isNotEmpty() && password.isNotEmpty() && !buttonTempDisabled.value,
                onClick = {
                    onCredentialLoginSelected()
                    coroutineScope.launch { disableButtonTemporarily(buttonTempDisabled) }
                },
                modifier = Modifier.fillMaxWidth(),
                theme = theme,
            )
        } else {
            // Disabled while the username service is loading. The click passes
            // requestPasswordFocusOnExpansion so that the password can take focus after expansion.
            CoreButton(
                text = stringResource(R.string.wp_core_generic_continue),
                tone = ButtonTone.POSITIVE,
                priority = ButtonPriority.PRIMARY,
                enabled = username.isNotBlank() && !usernameServiceLoading && !buttonTempDisabled.value,
                onClick = {
                    onEpicIDContinueSelected(onContinueSelected, context, requestPasswordFocusOnExpansion)
                    coroutineScope.launch { disableButtonTemporarily(buttonTempDisabled) }
                },
                modifier = Modifier.fillMaxWidth(),
                theme = theme,
            )
        }
        // Shown only when both flags are true, and disabled while a passkey is being verified.
        if (showSecondaryPasskeyButton && isSelectedOrganizationCard) {
            Spacer(modifier = Modifier.height(8.dp))
            CoreButton(
                text = stringResource(R.string.wp_login_log_in_with_passkey),
                tone = ButtonTone.NEUTRAL,
                priority = ButtonPriority.SECONDARY,
                enabled = !verifyingPasskey,
                onClick = onPasskeySelected,
                modifier = Modifier.fillMaxWidth(),
                theme = theme,
            )
        }
        // The link appears if any forgot or support path is available, and always in Central.
        if (canLaunchForgotUsernameWorkflow || canLaunchForgotPasswordWorkflow || hasSupportOptions || isMyChartCentral) {
            Spacer(modifier = Modifier.height(8.dp))
            CoreButton(
                text = stringResource(R.string.wp_login_forgot_login_info),
                tone = ButtonTone.POSITIVE,
                priority = ButtonPriority.PRIMARY,
                type = ButtonType.LINK,
                onClick = { shouldShowForgotInfoScreen = true },
                modifier = Modifier,
                theme = theme,
            )
        }
    }

    // Placed after the Column rather than inside it. The link sets the flag to open the screen and
    // onDismiss clears it to close it.
    if (shouldShowForgotInfoScreen) {
        ForgotLoginInformationScreen(
            usernameLabel = usernameLabel,
            passwordLabel = passwordLabel,
            canLaunchForgotUsernameWorkflow = canLaunchForgotUsernameWorkflow,
            canLaunchForgotPasswordWorkflow = canLaunchForgotPasswordWorkflow,
            hasExtraSupportOptions = hasSupportOptions,
            isLiveOnMyChartCentral = loginMode == LoginMode.EpicID,
            isMyChartCentral = isMyChartCentral,
            onForgotEpicID = onForgotEpicIDPasswordSelected,
            onForgotUsernameSelected = onForgotUsernameSelected,
            onForgotPasswordSelected = onForgotPasswordSelected,
            onExtraSupportSelected = onNeedHelpSelected,
            onMyChartCentralSupportSelected = onMyChartCentralSupportSelected,
            theme = theme,
            onDismiss = { shouldShowForgotInfoScreen = false },
        )
    }
}

/**
 * Field for the username, reporting its position so it can be scrolled above the keyboard when it
 * takes focus. While collapsed it carries a hidden password field, so a password manager filling
 * both values at once reaches the password callback.
 */
@Composable
internal fun UsernameField(
    username: String,
    password: String,
    onUsernameChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    enabled: Boolean,
    contentDescription: String,
    forceKeyboardToShow: Boolean,
    usernameFieldExpanded: Boolean,
    keyboardFocusRequester: FocusRequester,
    setUsernamePosition: (Offset, Int) -> Unit,
    scrollToField: () -> Unit,
    onKeyboardDoneUsername: () -> Unit,
) {
    Column {
        // The same string serves as the label and the content description. Each layout pass
        // reports the root position and height to setUsernamePosition, and gaining focus calls
        // scrollToField.
        MyChartTextField(
            text = contentDescription,
            contentDescription = contentDescription,
            onTextChangedCallback = onUsernameChanged,
            startingValue = username,
            transformationMethod = EndCursorTransformationMethod(),
            inputType = InputType.TYPE_CLASS_TEXT,
            requestFocus = forceKeyboardToShow,
            options = listOf("username"),
            imeAction = ImeAction.Next,
            enabled = enabled,
            onAction = onKeyboardDoneUsername,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(keyboardFocusRequester)
                .onGloballyPositioned { setUsernamePosition(it.positionInRoot(), it.size.height) }
                .onFocusChanged { if (it.isFocused) scrollToField() },
        )
        // Exists only while collapsed, so a password supplied at the username step reaches
        // onPasswordChanged. After expansion this field is removed.
        if (!usernameFieldExpanded) {
            // Zero height keeps the field in the composition without taking any vertical space.
            MyChartSecureTextField(
                startingValue = password,
                onTextChangedCallback = onPasswordChanged,
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                options = listOf("password"),
                modifier = Modifier.height(0.dp),
            )
        }
    }
}

/**
 * Scrolls so the username field sits above the keyboard.
 */
internal fun CoroutineScope.scrollToUsername(
    keyboardTopPx: Float,
    screenHeightPx: Float,
    scrollState: ScrollState,
    usernameFieldBottomPx: MutableFloatState
) = scrollAboveKeyboard(keyboardTopPx, screenHeightPx, scrollState, usernameFieldBottomPx)

/**
 * Scrolls so the password field sits above the keyboard.
 */
internal fun CoroutineScope.scrollToPassword(
    keyboardTopPx: Float,
    screenHeightPx: Float,
    scrollState: ScrollState,
    passwordFieldBottomPx: MutableFloatState
) = scrollAboveKeyboard(keyboardTopPx, screenHeightPx, scrollState, passwordFieldBottomPx)

/**
 * Shared by both wrappers; only the field whose bottom edge is read differs.
 */
private fun CoroutineScope.scrollAboveKeyboard(
    keyboardTopPx: Float,
    screenHeightPx: Float,
    scrollState: ScrollState,
    fieldBottomPx: MutableFloatState
) {
    // Launches and returns immediately, and the Job is not kept.
    launch {
        // The bottom edge is read when the coroutine runs. Example: a bottom of 1500 with a
        // keyboard top of 1200 gives an overlap of 300; with no keyboard the top is 2000, so the
        // overlap is negative.
        val overlap = fieldBottomPx.floatValue - minOf(keyboardTopPx, screenHeightPx)
        if (overlap > 0) {
            // A positive delta moves the content up by that many pixels, as far as the scroll
            // range allows.
            scrollState.animateScrollBy(overlap)
        }
    }
}
