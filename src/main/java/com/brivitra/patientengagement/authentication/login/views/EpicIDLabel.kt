package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.R as CoreR
import kotlin.Pair

/**
 * Username text of an Epic ID label, hidden from accessibility services
 */
internal val epicIDUsernameLabel: @Composable (String) -> Unit = { usernameText ->
    MyChartText(
        text = usernameText,
        modifier = Modifier.clearAndSetSemantics {
        },
        fontRamp = FontRamp.Subtle
    )
}

/**
 * The duration is in milliseconds and is used by every transition in this file, so all the label
 * parts animate in step.
 */
private const val animationDuration = 1000

/**
 * An animating wordmark equivalent to the simple EpicID.Icon.
 *
 * @param visible Denotes whether or not the wordmark should be shown. Setting this to "true"
 * triggers a grow plus fade-in animation which animates the wordmark into view. Setting this to
 * "false" triggers a shrink plus fade-out animation which animates the wordmark out of view.
 * @param height Denotes the target height of the wordmark
 * @param modifier The modifiers to be used for applying padding, alignment, etc.
 */
@Composable
fun EpicIDAnimatingWordMark(
    visible: Boolean,
    height: Dp,
    modifier: Modifier = Modifier) {
    // Sizes are derived from the requested height. For a height of 20dp, the epicid image is 17dp,
    // the key is 18.36dp, the row is 19.55dp, and the side padding is about 1.96dp.
    val epicFinalHeight = height * 0.85f
    val keyFinalHeight = epicFinalHeight * 1.08f
    val containerHeight = epicFinalHeight * 1.15f
    // The same value is used as the outer horizontal padding and as the gap between the key and
    // the wordmark.
    val leftSideUserIDPadding = containerHeight * 0.1f
    Row(
        modifier = modifier.height(containerHeight).padding(horizontal = leftSideUserIDPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // All three enter effects and all three exit effects share one duration, so the key grows,
        // fades and widens in step with the wordmark crossfade.
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(animationSpec = tween(animationDuration)) + scaleIn(animationSpec = tween(animationDuration)) + expandHorizontally(animationSpec = tween(animationDuration), expandFrom = Alignment.CenterHorizontally),
            exit = fadeOut(animationSpec = tween(animationDuration)) + scaleOut(animationSpec = tween(animationDuration)) + shrinkHorizontally(animationSpec = tween(animationDuration), shrinkTowards = Alignment.CenterHorizontally),
            modifier = Modifier.align(Alignment.Top)
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Image(
                    painter = painterResource(CoreR.drawable.heart_key),
                    contentDescription = null,
                    modifier = Modifier
                        .height(keyFinalHeight)
                        .clearAndSetSemantics {},
                )
                Spacer(modifier = Modifier.width(leftSideUserIDPadding))
            }
        }
        // The colored wordmark is shown only while the key is visible; otherwise the gray variant
        // is shown, so the left side and the coloring always switch together.
        Crossfade(targetState = visible, modifier = Modifier.align(Alignment.Bottom), animationSpec = tween(animationDuration), label = "") { includeLeftSide ->
            Image(
                painter = painterResource(if (includeLeftSide) CoreR.drawable.epicid else CoreR.drawable.epicid_gray),
                contentDescription = null,
                modifier = Modifier.height(epicFinalHeight).clearAndSetSemantics {},
            )
        }
    }
}

/**
 * Provides the display name (and any animations) required for the "username" label above the
 * user ID text field.
 *
 * @param usernameLabel The label to display for the username field (e.g. Username, User,
 * ID, External ID, etc). When set as blank, a default label is shown.
 * @param loginMode Denotes how the username field will be used. The label is expected to change,
 * according to the selected mode.
 * @param modifier The modifiers to be used for applying padding, alignment, etc.
 */
@Composable
fun EpicIDLabel(
    usernameLabel: String,
    loginMode: LoginMode,
    modifier: Modifier = Modifier) {
    val currentContext = LocalContext.current
    // Exactly one of these flags is true for the three modes shown in the previews; any other mode
    // leaves all three false.
    val single = loginMode is LoginMode.OneField
    val epicIDOnly = loginMode is LoginMode.EpicID
    val username = loginMode is LoginMode.Local
    val epicIDText = stringResource(R.string.wp_login_epic_id)
    val fullString = if (usernameLabel.isBlank()) {
        stringResource(R.string.wp_login_username_or_epic_id_default, epicIDText)
    } else {
        stringResource(R.string.wp_login_username_or_epic_id_override, usernameLabel, epicIDText)
    }
    val stringParts = splitStringAtEpicID(currentContext, fullString)
    // In one-field mode the left text comes from the full localized string, so the wording around
    // the Epic ID stays in the translator's order; other modes show only the username label.
    val arrangedUsernameString = if (single) {
            stringParts.first
        } else if (usernameLabel.isBlank()) {
            stringResource(R.string.wp_login_username)
        } else {
            usernameLabel
        }
    val arrangedEpicIDString = stringParts.second

    // Starts at zero, so the first frame lays out with no minimum height; it is filled in after
    // the hidden measuring text is positioned, which triggers a recomposition.
    val computedHeight = remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
    Box {
        MyChartText(
            fullString,
            modifier = Modifier
                .alpha(0f) // Make invisible/transparent
                .onGloballyPositioned {
                    with(density) {
                        // Get the height of the full text and determine the minimum height
                        computedHeight.value = it.size.height.toDp()
                    }
                }.then(
                    // Force a zero-width layout to avoid overdrawing the proper text below
                    Modifier.width(0.dp)
                ),
            fontRamp = FontRamp.Subtle,
            maxLines = 1,
        )
        Row(
            modifier = modifier
                .heightIn(min = computedHeight.value)
                .wrapContentWidth()
                .clearAndSetSemantics {
                        // Accessibility reads one combined description instead of the separate
                        // animated pieces, which are all cleared of semantics so nothing is
                        // announced twice or mid-animation.
                        contentDescription =
                            when (loginMode) {
                                is LoginMode.OneField -> fullString
                                is LoginMode.EpicID -> epicIDText
                                else -> {
                                    // Blank overrides fall back to the default username string,
                                    // matching the visible text chosen for the non-single modes.
                                    if (usernameLabel.isBlank()) {
                                        currentContext.getString(R.string.wp_login_username)
                                    } else {
                                        usernameLabel
                                    } }
                }},
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            // Hidden when there is no left text, such as when Epic ID starts the localized string,
            // and always hidden in Epic ID only mode.
            AnimatedVisibility(
                visible = !arrangedUsernameString.isBlank() && !epicIDOnly,
                enter = fadeIn(animationSpec = tween(animationDuration)) + expandHorizontally(animationSpec = tween(animationDuration)),
                exit = fadeOut(animationSpec = tween(animationDuration)) + shrinkHorizontally(animationSpec = tween(animationDuration)),
            ) {
                Crossfade(
                    targetState = arrangedUsernameString,
                    animationSpec = tween(animationDuration),
                    label = "Left username cross-fade",
                    content = {
                        MyChartText(
                            it,
                            modifier = Modifier.clearAndSetSemantics {},
                            fontRamp = FontRamp.Subtle,
                        )
                    }
                )
            }
            AnimatedVisibility(
                visible = !username,
                enter = fadeIn(animationSpec = tween(animationDuration)),
                exit = fadeOut(animationSpec = tween(animationDuration)),
            ) {
                // The wordmark height follows the measured text height; before measurement it is
                // zero, so the wordmark starts collapsed.
                EpicIDAnimatingWordMark(visible = epicIDOnly, height = computedHeight.value)
            }
            // Trailing text is shown only in one-field mode; the split leaves it empty when Epic
            // ID ends the string or is not found.
            AnimatedVisibility(
                visible = !arrangedEpicIDString.isBlank() && single,
                enter = fadeIn(animationSpec = tween(animationDuration)),
                exit = fadeOut(animationSpec = tween(animationDuration)),
            ) {
                MyChartText(
                    arrangedEpicIDString,
                    modifier = Modifier.clearAndSetSemantics {},
                    fontRamp = FontRamp.Subtle,
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun EpicIDLabelEpicIDPreview() {
    EpicIDLabel(
        usernameLabel = "",
        loginMode = LoginMode.EpicID
    )
}

@Preview(showBackground = true)
@Composable
fun EpicIDLabelOneFieldPreview() {
    EpicIDLabel(
        usernameLabel = "",
        loginMode = LoginMode.OneField
    )
}

@Preview(showBackground = true)
@Composable
fun EpicIDLabelLocalUsernamePreview() {
    EpicIDLabel(
        usernameLabel = "",
        loginMode = LoginMode.Local
    )
}

/**
 * Splits a string at the location of the word "Epic ID" and returns two parts: (1) the text before
 * "Epic ID", and (2) the text after "Epic ID".
 *
 * @param context The context under which to retrieve the text "Epic ID" (based on locale).
 * @param inputStr The string to be "split" around "Epic ID"
 *
 * @return Two string values (called left and right), in that order: (1) The text found to the left
 * of the word "Epic ID" in the given string
 * @return (2) The text found to the right of "Epic ID" in the original given string.
 * Both values are empty when "Epic ID" is not found.
 *
 * This function is intended for processing the intermediate text result (during login
 * mode changing) to determine the correct left and right text content to render during the
 * animation/transition between modes.
 */
fun splitStringAtEpicID(context: Context, inputStr: String): Pair<String, String> {
    val epicIDString = context.getString(R.string.wp_login_epic_id)
    // Only the first occurrence is used. The search is case-sensitive and relies on the same
    // resource string that was inserted into the full label.
    val occurrenceIndex = inputStr.indexOf(epicIDString)
    // If the word is missing, both parts are empty rather than the whole input, so callers show no
    // side text at all.
    return if (occurrenceIndex == -1) {
        Pair("", "")
    } else {
        // For the text "Username or Epic ID" with the Epic ID string "Epic ID", this gives the
        // pair ("Username or ", ""), keeping the trailing space on the left part.
        Pair(
            first = inputStr.substring(0, occurrenceIndex),
            second = inputStr.substring(occurrenceIndex + epicIDString.length)
        )
    }
}
