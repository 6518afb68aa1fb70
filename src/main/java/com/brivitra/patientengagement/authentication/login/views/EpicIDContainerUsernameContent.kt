/*
 * Renders the username area of the login screen for one login mode and its expanded flag. The
 * constructor captures values, callbacks and shared state holders, and the composable invoke
 * operator picks one of two layouts. The first is an input field whose callbacks store the text,
 * move focus and scroll the page. The second is a read-only bold username row with a pencil icon
 * that starts editing. Shared state flows both ways: the code reads triggerShowKeyboard and
 * passwordFieldBottomPx, and writes usernameFieldBottomPx, textHeight and the two focus-request
 * flags, which other code can react to.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import kotlinx.coroutines.CoroutineScope

/**
 * Composable content for a login mode and its expanded flag.
 * Shows the username/password input field, or, for an EpicID or local login outside MyChart Central,
 * the entered username with an edit button.
 */
@Suppress("LongMethod", "CyclomaticComplexMethod")
internal class EpicIDContainerUsernameContent(
    private val isMyChartCentral: Boolean,
    private val username: String,
    private val password: String,
    private val setUsername: (username: String, mode: LoginMode) -> Unit,
    private val setPassword: (password: String) -> Unit,
    private val onContinueSelected: (context: Context) -> Unit,
    private val context: Context,
    private val showPasswordField: Boolean,
    private val oneFieldContentDescription: String,
    private val usernameFocusRequester: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val keyboardTopPx: Float,
    private val screenHeightPx: Float,
    private val scrollState: ScrollState,
    private val requestPasswordFocusOnExpansion: MutableState<Boolean>,
    private val triggerShowKeyboard: MutableState<Boolean>,
    private val usernameFieldBottomPx: MutableFloatState,
    private val passwordFocusRequester: FocusRequester,
    private val passwordFieldBottomPx: MutableFloatState,
    private val density: Density,
    private val onEditSelected: (context: Context) -> Unit,
    private val usernameFieldContentDescription: String,
    private val textHeight: MutableState<Dp>,
    private val requestUsernameFocusOnAppear: MutableState<Boolean>
) {

    /**
     * Runs on each recomposition with the current mode and expanded flag. Because this is
     * composable, reading triggerShowKeyboard.value and textHeight.value subscribes it to those
     * states.
     */
    @Composable
    operator fun invoke(modeAndExpanded: Pair<LoginMode, Boolean>) {
        val (mode, isExpanded) = modeAndExpanded
        // Since && binds tighter than ||, this reads as (mode is neither EpicID nor Local) or
        // isMyChartCentral. For example, EpicID with isMyChartCentral true takes the input branch,
        // while EpicID with false shows the read-only row.
        if (mode != LoginMode.EpicID && mode != LoginMode.Local || isMyChartCentral) {
            // Keyed on mode so that a mode change builds a new lambda, and each edit reports the
            // mode that is current at that time.
            val onUsernameChanged: (String) -> Unit = remember(setUsername, mode) {
                { username -> setUsername(username, mode) }
            }
            // An empty password is only stored. Any non-empty value also raises the password-focus
            // flag and calls onContinueSelected, so typing the first character triggers the
            // continue action.
            val onPasswordChanged: (String) -> Unit = remember(setPassword, onContinueSelected, context) {
                { password ->
                    setPassword(password)
                    if (password.isNotEmpty()) {
                        requestPasswordFocusOnExpansion.value = true
                        onContinueSelected(context)
                    }
                }
            }
            // The field accepts edits only while the separate password field is hidden.
            val editEnabled = !showPasswordField
            // Reading the value here makes a change to triggerShowKeyboard recompose this content
            // and pass the new flag down.
            val forceKeyboardToShow = triggerShowKeyboard.value
            // Stores the bottom edge of the username field: for a field
            // at y = 400 px with size 100, the stored value is 500 px. Keyed on nothing, so the
            // lambda is created once and always writes into the same MutableFloatState.
            val setUsernamePosition: (Offset, Int) -> Unit = remember {
                { position: Offset, size: Int -> usernameFieldBottomPx.floatValue = position.y + size }
            }
            // Rebuilt when the scope, keyboard top, screen height or scroll state change, so
            // scrolling uses current geometry. The bottom-edge holder is passed as a state object,
            // so its value is read when the scroll runs rather than when the lambda is created.
            val scrollToUsername: () -> Unit = remember(coroutineScope, keyboardTopPx, screenHeightPx, scrollState) {
                {
                    coroutineScope.scrollToUsername(
                        keyboardTopPx = keyboardTopPx,
                        screenHeightPx = screenHeightPx,
                        scrollState = scrollState,
                        usernameFieldBottomPx = usernameFieldBottomPx
                    )
                }
            }
            // Passed to UsernameField as onKeyboardDoneUsername, so it handles Done on the
            // username keyboard. The branch depends on isMyChartCentral.
            val onKeyboardDonePassword: () -> Unit = remember(
                isMyChartCentral,
                onContinueSelected,
                context,
                coroutineScope,
                keyboardTopPx,
                screenHeightPx,
                scrollState
            ) {
                {
                    // Outside MyChart Central, Done behaves like continuing: the flag is set
                    // before the call so that whatever opens the password field can see it.
                    if (!isMyChartCentral) {
                        // Open the password field, which will request focus on it if needed
                        requestPasswordFocusOnExpansion.value = true
                        onContinueSelected(context)
                    } else {
                        // In MyChart Central, focus moves straight to the password field. The page
                        // then scrolls using passwordFieldBottomPx as it stands at that moment.
                        passwordFocusRequester.requestFocus()
                        coroutineScope.scrollToPassword(
                            keyboardTopPx = keyboardTopPx,
                            screenHeightPx = screenHeightPx,
                            scrollState = scrollState,
                            passwordFieldBottomPx = passwordFieldBottomPx
                        )
                    }
                }
            }
            // Editing is gated by editEnabled, while isExpanded, the focus requester and the
            // geometry and scroll callbacks are forwarded unchanged.
            UsernameField(
                username = username,
                password = password,
                onUsernameChanged = onUsernameChanged,
                onPasswordChanged = onPasswordChanged,
                enabled = editEnabled,
                contentDescription = oneFieldContentDescription,
                forceKeyboardToShow = forceKeyboardToShow,
                usernameFieldExpanded = isExpanded,
                keyboardFocusRequester = usernameFocusRequester,
                setUsernamePosition = setUsernamePosition,
                scrollToField = scrollToUsername,
                onKeyboardDoneUsername = onKeyboardDonePassword
            )
        } else {
            // The Box stacks an invisible measuring text and the visible row. The measured height
            // is written to textHeight, which sizes the pencil icon below.
            Box {
                // Invisible copy of the username text, measured to size the pencil icon
                MyChartText(
                    segments = listOf(
                        MyChartTextSegment(
                            text = username,
                            fontRamp = FontRamp.Body,
                            attributes = listOf(MyChartTextSegmentAttribute.BOLD)
                        )
                    ),
                    modifier = Modifier
                        .padding(12.dp)
                        .alpha(0f)
                        .onGloballyPositioned { coordinates ->
                            textHeight.value = with(density) { coordinates.size.height.toDp() }
                        }
                        .then(Modifier.width(0.dp)) // this just forces the box width to be only the size of the text inside
                        .focusable(false) // don't send the user here
                        .clearAndSetSemantics { },
                    maxLines = 1
                )
                // The whole row is a single click target. The click calls onEditSelected first and
                // then sets requestUsernameFocusOnAppear, so the field can take focus once it
                // appears. Child semantics are cleared and replaced, so screen readers announce
                // one button with usernameFieldContentDescription.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = {
                            onEditSelected(context)
                            requestUsernameFocusOnAppear.value = true
                        })
                        .clearAndSetSemantics {
                            role = Role.Button
                            contentDescription = usernameFieldContentDescription
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f, false) lets a long username shrink to leave room for the icon,
                    // without stretching a short one to fill the row.
                    MyChartText(
                        segments = listOf(
                            MyChartTextSegment(
                                text = username,
                                fontRamp = FontRamp.Body,
                                attributes = listOf(MyChartTextSegmentAttribute.BOLD)
                            )
                        ),
                        modifier = Modifier
                            .padding(start = 12.dp, top = 12.dp, end = 6.dp, bottom = 12.dp)
                            .focusable(false)
                            .clearAndSetSemantics { }
                            .weight(1.0f, false)
                    )
                    // The icon height is the measured text height plus 12 dp. Because
                    // onGloballyPositioned follows the padding, that height excludes the 12 dp
                    // padding. For example, a 20 dp text gives a 32 dp icon, and its 6 dp vertical
                    // padding leaves 20 dp for the drawing. The content description is null
                    // because the row's semantics already describe the button.
                    Image(
                        painter = painterResource(id = R.drawable.wp_pencil),
                        contentDescription = null,
                        modifier = Modifier.height(height = textHeight.value + 12.dp).padding(vertical = 6.dp)
                    )
                }
            }
        }
    }
}
