package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * Container for secondary login card option views. Shows the active user information in a [PasskeyWidget]
 * if a user is signed in and shows the biometric and passcode options if enabled. If available and no passkey
 * widget is shown, the biometric option will be automatically focused.
 * @param hasBiometrics If true, the biometric_login_view will be shown.
 * @param hasPasscode If true, the passcode_login_view will be shown.
 * @param hasPasskey If true, the passkey widget will be shown.
 * @param onBiometricLoginSelected Action to perform when the biometric login is selected.
 * @param onEditSelected Action to perform when the edit button is pressed.
 * @param onPasscodeLoginSelected Action to perform when the passcode login is selected.
 * @param onPasskeyLoginSelected Action to perform when the passkey login option is selected.
 * @param username The username for the user, shown in the passkey widget.
 * @param isVerifying If true, the passkey widget shows its verifying state and its button is disabled.
 * @param buttonsEnabled If false, buttons will not be selectable.
 * @param isPasskeyEnabled If false, will show secondary passkey widget version.
 * @param theme The IPETheme.
 */
@Composable
fun SecondaryLoginContainer(
    hasBiometrics: Boolean,
    hasPasscode: Boolean,
    hasPasskey: Boolean,
    onBiometricLoginSelected: () -> Unit,
    onEditSelected: (context: Context) -> Unit,
    onPasscodeLoginSelected: () -> Unit,
    onPasskeyLoginSelected: () -> Unit,
    username: String,
    loginMethods: List<OrganizationCardViewModel.LoginMethodModel>,
    mode: LoginMode?,
    isVerifying: Boolean,
    buttonsEnabled: Boolean,
    isPasskeyEnabled: Boolean,
    theme: IPETheme?,
    modifier: Modifier = Modifier
) {
    val context: Context = LocalContext.current
    // Remembered so the same requester survives recomposition and stays bound to whichever child
    // received it.
    val autoFocusRequester = remember { FocusRequester() }
    // These three flags are mutually exclusive, so at most one of the biometric, passcode or first
    // login method buttons gets the requester; the passkey widget takes it whenever shown.
    val focusBiometricLogin = (!hasPasskey && hasBiometrics) // Works only if there is no passkey
    val focusPasscodeLogin = (!hasPasskey && !hasBiometrics && hasPasscode) // Works only if there is no passkey and no biometrics
    // Only index 0 of loginMethods is focused, and only when no other option is shown; an empty
    // list never focuses anything.
    val focusLoginMethod = (!hasPasskey && !hasBiometrics && !hasPasscode && loginMethods.isNotEmpty()) // Works only if there is no passkey, no biometrics, and no passcode
    val keyboardController = LocalSoftwareKeyboardController.current

    // Hide the keyboard on the first load of this view
    LaunchedEffect(Unit) {
        keyboardController?.hide()
    }

    // Set the focus on login options
    LaunchedEffect(mode) {
        // The requester is attached to exactly one child: the passkey widget, else biometrics,
        // else passcode, else the first login method. Requesting focus with no attached child
        // would throw, so the same four flags gate the request. Keyed on mode, so focus is
        // requested again each time the mode becomes Secondary.
        if (mode == LoginMode.Secondary && (hasPasskey || hasPasscode || hasBiometrics || loginMethods.isNotEmpty())) {
            autoFocusRequester.requestFocus()
        }
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Passkey Widget (auto-focused whenever it is shown)
        if (hasPasskey) {
            // The verifying state and the secondary widget style are driven by isVerifying and
            // isPasskeyEnabled, independent of buttonsEnabled.
            PasskeyWidget(
                onEditSelected = onEditSelected,
                onPasskeyLoginSelected = onPasskeyLoginSelected,
                username = username,
                isVerifying = isVerifying,
                isShimmering = isPasskeyEnabled,
                modifier = Modifier.focusRequester(autoFocusRequester)
            )
            // Spacing only follows the passkey widget; the buttons below rely on their own
            // vertical padding of 4.dp.
            Spacer(modifier = Modifier.height(12.dp))
        }

        // Biometric Widget (optionally with auto-focusing if the passkey is not available)
        if (hasBiometrics) {
            // getDrawable may return null; the button is then shown without a leading icon.
            val biometricDrawable = AppCompatResources.getDrawable(context, R.drawable.wp_icon_biometric)?.apply {
                // mutate() before tinting keeps the white tint off the shared drawable state, so
                // other users of this icon keep their colors.
                mutate()
                setTint(context.getColor(R.color.wp_White))
            }
            CoreButton(
                onClick = onBiometricLoginSelected,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 4.dp)
                    .then(if (focusBiometricLogin) Modifier.focusRequester(autoFocusRequester) else Modifier),
                type = CoreButton.ButtonType.STANDARD,
                enabled = buttonsEnabled,
                text = stringResource(R.string.wp_login_login_with_biometrics),
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.POSITIVE,
                theme = theme,
                drawable = biometricDrawable
            )
        }

        // Passcode Widget (optionally with auto-focusing if the passkey and biometrics are not available)
        if (hasPasscode) {
            val passcodeDrawable = AppCompatResources.getDrawable(context, R.drawable.wp_icon_keypad)?.apply {
                // Same as the biometric icon: mutate so the tint stays local to this button.
                mutate()
                setTint(context.getColor(R.color.wp_White))
            }
            CoreButton(
                onClick = onPasscodeLoginSelected,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 4.dp)
                    .then(if (focusPasscodeLogin) Modifier.focusRequester(autoFocusRequester) else Modifier),
                type = CoreButton.ButtonType.STANDARD,
                enabled = buttonsEnabled,
                text = stringResource(R.string.wp_login_login_with_passcode),
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.POSITIVE,
                theme = theme,
                drawable = passcodeDrawable
            )
        }

        // Buttons appear after passkey, biometric and passcode options, in list order. Each click
        // hands the current context to the item's callback.
        loginMethods.forEachIndexed { index: Int, item: OrganizationCardViewModel.LoginMethodModel ->
            val modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 32.dp, vertical = 4.dp)
                .then(
                    if (focusLoginMethod && index == 0) Modifier.focusRequester(autoFocusRequester) else Modifier
                )
            // Icons come from the item's image source and are left untinted, unlike the built-in
            // biometric and passcode icons.
            CoreButton(
                onClick = { item.onSelected(context) },
                modifier = modifier,
                type = CoreButton.ButtonType.STANDARD,
                enabled = buttonsEnabled,
                text = item.name,
                priority = ButtonPriority.PRIMARY,
                tone = item.tone,
                theme = theme,
                imageSource = item.imageSource,
                tintIcon = false
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewSecondaryLoginContainer() {
    // mode is null here, so the focus effect never fires in the preview even though the passkey
    // widget is shown.
    SecondaryLoginContainer(
        hasBiometrics = true,
        hasPasscode = true,
        hasPasskey = true,
        onBiometricLoginSelected = { },
        onEditSelected = {},
        onPasscodeLoginSelected = {},
        onPasskeyLoginSelected = {},
        username = "jdoe@mail.example",
        loginMethods = listOf(),
        mode = null,
        isVerifying = false,
        buttonsEnabled = true,
        isPasskeyEnabled = true,
        theme = PEThemeProvider.getCurrentTheme()
    )
}
