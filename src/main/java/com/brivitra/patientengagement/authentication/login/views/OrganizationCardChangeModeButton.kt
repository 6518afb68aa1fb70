/*
 * Renders a full-width, horizontally centered link-style button inside an animated block of a
 * column. The caller passes in everything it needs, including the column scope, scroll state,
 * coroutine scope and change-mode callback, and can then use the instance as the block's content
 * lambda. A click first starts a scroll to the top when TalkBack is on, then hands the context to
 * the change-mode callback.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Animated content of the org card showing the link button that changes the login mode.
 * With TalkBack enabled, the card is scrolled back to the top when the mode changes.
 */
internal class OrganizationCardChangeModeButton(
    private val columnScope: ColumnScope,
    private val canChangeModes: Boolean,
    private val context: Context,
    private val loginMode: LoginMode,
    private val usernameLabel: String,
    private val passwordLabel: String,
    private val isLiveOnMyChartCentral: Boolean,
    private val orgName: String,
    private val disableAllButtons: Boolean,
    private val coroutineScope: CoroutineScope,
    private val scrollState: ScrollState,
    private val handleChangeMode: (context: Context) -> Unit,
    private val theme: IPETheme
) : @Composable (AnimatedVisibilityScope) -> Unit {
    /**
     * The animated visibility scope is accepted so the instance fits the content-lambda type, but
     * nothing in the body reads it.
     */
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // When canChangeModes is false the label is an empty string, yet the button is still drawn
        // and stays clickable unless disableAllButtons is true.
        CoreButton(
            onClick = {
                if (AccessibilityUtil.isTalkBackEnabled(context)) {
                    // launch returns at once, so handleChangeMode runs right away while the scroll
                    // animation is still in progress.
                    coroutineScope.launch {
                        // Offset 0 is the top of the scrollable card, so a screen-reader user
                        // lands back at its start.
                        scrollState.animateScrollTo(0)
                    }
                }
                handleChangeMode.invoke(context)
            },
            modifier =
                with(columnScope) { Modifier.align(Alignment.CenterHorizontally) }
                    .padding(top = 12.dp)
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth(),
            text = if (canChangeModes) getChangeModeString(context, loginMode, usernameLabel, passwordLabel, isLiveOnMyChartCentral, orgName) else "",
            tone = ButtonTone.POSITIVE,
            priority = ButtonPriority.PRIMARY,
            enabled = !disableAllButtons,
            type = CoreButton.ButtonType.LINK,
            theme = theme
        )
    }
}
