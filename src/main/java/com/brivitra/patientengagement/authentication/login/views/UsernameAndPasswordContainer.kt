/*
 * Draws a username and password login form in Jetpack Compose, with a forgot-login-info link, a
 * login button and a forgot-login-information dialog that opens over the form. The caller owns the
 * field values and passes them back in on each recomposition; the form returns edits and actions
 * through callbacks. Two remembered flags hold local UI state: whether the dialog is open, and
 * whether the login button has been tapped. When accessibility focus is handed to this form, focus
 * moves to the username field.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import com.brivitra.patientengagement.core.compose.button.CoreButton
import android.text.InputType
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextField
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import kotlinx.coroutines.launch

/**
 * Preview with blank labels, so the string-resource fallback labels show, and with all forgot
 * flags true, so the forgot-login-info link appears.
 */
@Preview(showBackground = true)
@Composable
fun PreviewUsernameAndPasswordContainer() {
    UsernameAndPasswordContainer(
        usernameLabel = "",
        username = "",
        setUsername = { _, _ -> },
        passwordLabel = "",
        password = "",
        setPassword = {},
        onLoginSelected = {},
        transitionModeForAXFocus = null,
        isForgotUsernameEnabled = true,
        isForgotPasswordEnabled = true,
        isForgotLoginExtraSupportOptionEnabled = true,
        onForgotUsernameSelected = {},
        onForgotPasswordSelected = {},
        onExtraSupportSelected = {},
        theme = LoginTheme(),
        modifier = Modifier.padding(16.dp),
    )
}

/**
 * Stateless as to field values: username and password are read from the caller, and the fields
 * report edits through setUsername and setPassword. Every username edit is tagged with
 * LoginMode.UsernamePassword.
 */
@Composable
internal fun UsernameAndPasswordContainer(
    usernameLabel: String,
    username: String,
    setUsername: (String, LoginMode) -> Unit,
    passwordLabel: String,
    password: String,
    setPassword: (String) -> Unit,
    onLoginSelected: () -> Unit,
    transitionModeForAXFocus: LoginMode?,
    isForgotUsernameEnabled: Boolean,
    isForgotPasswordEnabled: Boolean,
    isForgotLoginExtraSupportOptionEnabled: Boolean,
    onForgotUsernameSelected: (Context) -> Unit,
    onForgotPasswordSelected: (Context) -> Unit,
    onExtraSupportSelected: () -> Unit,
    theme: IPETheme,
    modifier: Modifier,
) {
    // Attached to the username field so the effect below can move focus to it.
    val usernameFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current

    val coroutineScope = rememberCoroutineScope()

    // A label that is empty or only whitespace, such as "" or "  ", falls back to the localized
    // default. Any other text is used as given.
    val usernameLabelResolved = usernameLabel.ifBlank {
        stringResource(id = R.string.wp_login_username)
    }
    val passwordLabelResolved = passwordLabel.ifBlank {
        stringResource(id = R.string.wp_login_password)
    }
    // Controls whether the forgot-login-information dialog below is shown. The link sets it, and
    // the dialog's onDismiss clears it.
    var shouldShowForgotInfoScreen by remember { mutableStateOf(false) }
    // Set after the first login tap. It is held by remember, so it lasts as long as this
    // composable stays in composition.
    var isLoginButtonDisabled by remember { mutableStateOf(false) }

    // Move focus to the username field when TalkBack is on
    LaunchedEffect(transitionModeForAXFocus) {
        // The effect is keyed on transitionModeForAXFocus, so it runs again only when that value
        // changes. Null or any other mode does nothing, and so does having TalkBack off.
        if (transitionModeForAXFocus == LoginMode.UsernamePassword && AccessibilityUtil.isTalkBackEnabled(context)) {
            usernameFocusRequester.requestFocus()
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Username Label
        MyChartText(
            text = usernameLabelResolved,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .focusable(false)
                .clearAndSetSemantics {},
            fontRamp = FontRamp.Subtle,
        )

        // The visible label above is hidden from accessibility and focus, and this field carries
        // the same text as its content description, so a screen reader announces it once. The Next
        // IME action moves focus to the next focusable element.
        MyChartTextField(
            text = usernameLabelResolved,
            onTextChangedCallback = { setUsername(it, LoginMode.UsernamePassword) },
            startingValue = username,
            enabled = true,
            transformationMethod = EndCursorTransformationMethod(),
            inputType = InputType.TYPE_CLASS_TEXT,
            options = listOf("username"),
            imeAction = ImeAction.Next,
            onAction = { focusManager.moveFocus(FocusDirection.Next) },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(usernameFocusRequester)
                .semantics { contentDescription = usernameLabelResolved },
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Password Label
        MyChartText(
            text = passwordLabelResolved,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .focusable(false)
                .clearAndSetSemantics {},
            fontRamp = FontRamp.Subtle,
        )

        // Password Field
        MyChartSecureTextField(
            startingValue = password,
            onTextChangedCallback = setPassword,
            text = passwordLabelResolved,
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            options = listOf("password"),
            imeAction = ImeAction.Go,
            onAction = onLoginSelected,
        )
        // Forgot Login Info Button
        if (isForgotUsernameEnabled || isForgotPasswordEnabled) {
            // The link appears when at least one of forgot-username or forgot-password is enabled.
            // With both false it is hidden even if extra support is enabled, so the dialog cannot
            // be opened.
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
        Spacer(modifier = Modifier.height(32.dp))
        // The login button uses the theme's branded colors, resolved through the current Context.
        CoreButton(
            text = stringResource(R.string.wp_login_login_button),
            tone = ButtonTone.CUSTOM,
            toneColor = Color(
                theme.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.LOGIN_BUTTON_COLOR
                )
            ),
            textColor = Color(
                theme.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR
                )
            ),
            priority = ButtonPriority.PRIMARY,
            enabled = username.isNotEmpty()
                    && password.isNotEmpty()
                    && !isLoginButtonDisabled,
            onClick = {
                onLoginSelected()
                coroutineScope.launch {
                    // This runs in a coroutine launched after onLoginSelected returns, so the
                    // callback always runs before the flag changes. Once the flag is true, the
                    // enabled condition above stays false and further taps are ignored.
                    isLoginButtonDisabled = true
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            theme = theme,
        )
    }

    // Composed after the Column, outside its layout. It receives the raw labels, not the resolved
    // ones, so blank labels reach it still blank.
    if (shouldShowForgotInfoScreen) {
        ForgotLoginInformationScreen(
            usernameLabel = usernameLabel,
            passwordLabel = passwordLabel,
            canLaunchForgotUsernameWorkflow = isForgotUsernameEnabled,
            canLaunchForgotPasswordWorkflow = isForgotPasswordEnabled,
            hasExtraSupportOptions = isForgotLoginExtraSupportOptionEnabled,
            isLiveOnMyChartCentral = false,
            false,
            onForgotEpicID = {},
            onForgotUsernameSelected = onForgotUsernameSelected,
            onForgotPasswordSelected = onForgotPasswordSelected,
            onExtraSupportSelected = onExtraSupportSelected,
            onMyChartCentralSupportSelected = {},
            theme = theme,
            onDismiss = { shouldShowForgotInfoScreen = false },
        )
    }
}
