/*
 * Draws a full-width, link-style back button centered in a column that the caller supplies, and
 * returns the login flow to its previous step. When tapped, it first scrolls the shared scroll
 * state to the top, but only if TalkBack is on. It then calls the back callback with the held
 * context and hides the soft keyboard. Every input is captured in the constructor, and `invoke` is
 * the composable entry point; its `animatedVisibilityScope` argument is not read.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import com.brivitra.patientengagement.core.compose.button.CoreButton
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds all inputs as constructor values so the call site can call the instance like a composable
 * function; changing any of them needs a new instance.
 */
internal class OrganizationCardBackButton(
    private val columnScope: ColumnScope,
    private val loginMode: LoginMode,
    private val disableAllButtons: Boolean,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val scrollState: ScrollState,
    private val onBackPressed: (Context) -> Unit,
    private val keyboardController: SoftwareKeyboardController?,
    private val theme: IPETheme
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Running inside `columnScope` makes `Modifier.align(Alignment.CenterHorizontally)`
        // available, because that overload exists only on `ColumnScope`.
        with(columnScope) {
            // Top padding is 16dp only when `loginMode` is `LoginMode.EpicID`, otherwise 0dp.
            // Because the 32dp horizontal padding comes before `fillMaxWidth`, a 360dp column
            // yields a 296dp button. `enabled` is the inverse of `disableAllButtons`.
            CoreButton(
                onClick = {
                    // Scroll to the top when TalkBack is on
                    if (AccessibilityUtil.isTalkBackEnabled(context)) {
                        // `animateScrollTo` suspends, so it is launched on the caller's scope;
                        // `onBackPressed` and the keyboard hide run right away without waiting for
                        // the scroll to finish.
                        coroutineScope.launch {
                            scrollState.animateScrollTo(0)
                        }
                    }
                    onBackPressed(context)
                    keyboardController?.hide()
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = if (loginMode is LoginMode.EpicID) 16.dp else 0.dp)
                    .padding(horizontal = 32.dp)
                    .fillMaxWidth(),
                priority = ButtonPriority.SECONDARY,
                type = ButtonType.STANDARD,
                controlType = ControlType.LINK,
                enabled = !disableAllButtons,
                text = stringResource(id = com.brivitra.patientengagement.authentication.R.string.wp_core_mychartweb_back),
                tone = ButtonTone.POSITIVE,
                theme = theme)
        }
    }
}
