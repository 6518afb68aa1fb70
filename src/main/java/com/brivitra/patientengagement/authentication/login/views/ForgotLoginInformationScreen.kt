/*
 * Shows a forgot-login-information bottom sheet inside a full-screen dialog.
 * ForgotLoginInformationScreen owns the dialog, copies the host activity's window attributes onto
 * it and slides the sheet in. It then hands every parameter except onDismiss, unchanged, to
 * ForgotLoginInformationContent. That composable uses the boolean flags to pick which recovery
 * options appear, and each card, link or button reports the user's choice only through its
 * callback. The Context-taking callbacks receive the composition's LocalContext, and the content
 * keeps no state of its own apart from its scroll position.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.layout.ColumnScope
import com.brivitra.patientengagement.core.compose.button.CoreButton
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemAppPreferences
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.CoreButton as CoreButtonType
import com.brivitra.patientengagement.core.ui.buttons.InteractableCard

/**
 * Content of the screen's bar menu, offering the app preferences item
 */
internal val forgotLoginInformationMenuItems: @Composable ColumnScope.(() -> Unit) -> Unit = { onDismiss ->
    CoreBarMenuItemAppPreferences(onDismiss)
}

/**
 * Builds the scrollable list of recovery options. Visibility follows the flags: the Epic ID
 * section needs isMyChartCentral or isLiveOnMyChartCentral, while the username and password cards
 * need their workflow flag and isMyChartCentral false. Example: live=true, central=false, both
 * workflows true shows the Epic ID section, the no-Epic-ID heading, both cards and, with
 * hasExtraSupportOptions, the help button. With central=true and both workflows true, only the
 * Epic ID section and the help button can appear.
 */
@Composable
fun ForgotLoginInformationContent(usernameLabel:String,
                                  passwordLabel:String,
                                  canLaunchForgotUsernameWorkflow:Boolean,
                                  canLaunchForgotPasswordWorkflow:Boolean,
                                  hasExtraSupportOptions:Boolean,
                                  isLiveOnMyChartCentral:Boolean,
                                  isMyChartCentral: Boolean,
                                  onForgotEpicID: (Context) -> Unit,
                                  onForgotUsernameSelected: (Context) -> Unit,
                                  onForgotPasswordSelected: (Context) -> Unit,
                                  onExtraSupportSelected: () -> Unit,
                                  onMyChartCentralSupportSelected: () -> Unit,
                                  theme: IPETheme,
                                  modifier: Modifier = Modifier){
    // Read here during composition because the onClick lambdas run outside composition and cannot
    // read CompositionLocals; this same context is passed to every Context-taking callback.
    val context = LocalContext.current

    // TopStart alignment only matters if the column ends up smaller than the box, since the column
    // itself requests fillMaxSize.
    Box(modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart){

        // fillMaxSize is applied before verticalScroll, so the viewport is bounded by the Box and
        // any content taller than it scrolls instead of being clipped.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

            // The 16dp top padding sits inside the 175dp size, so it shrinks the drawn lock rather
            // than enlarging its slot; semantics are cleared so screen readers skip the decorative
            // image.
            Image(painter = painterResource(R.drawable.lock),
                contentDescription = null,
                modifier = Modifier.size(175.dp).padding(top=16.dp).align(Alignment.CenterHorizontally).clearAndSetSemantics {  })

            MyChartText(text = stringResource(R.string.wp_login_forgot_login_info),
                    fontRamp = FontRamp.H1,
                    modifier = Modifier
                            .padding(16.dp)
                            .align(Alignment.CenterHorizontally))

            Spacer(modifier = Modifier.size(8.dp))

            // Either Central flag opens this section, but the heading inside it also requires
            // isMyChartCentral to be false.
            if (isMyChartCentral || isLiveOnMyChartCentral){
                Spacer(modifier = Modifier.size(4.dp))

                MyChartText(listOf(MyChartTextSegment(stringResource(R.string.wp_login_i_have_epic_id),
                        fontRamp = FontRamp.Body,
                        attributes = listOf(MyChartTextSegmentAttribute.BOLD))),
                        modifier = Modifier.padding(start = 24.dp, top=4.dp, end = 24.dp, bottom = 4.dp).align(Alignment.Start))

                // faqPage is both formatted into the sentence and named as the substring that gets
                // the Link ramp, so both uses must resolve to the same text; the clickable
                // modifier covers the whole text, not just that substring.
                val faqPage = stringResource(R.string.wp_login_mychart_central_faq_page)
                MyChartText(MyChartTextSegment.styleSubstringInText(text = stringResource(id = R.string.wp_login_go_to_central_faq, faqPage),
                        substringToStyle = faqPage,
                        textStyle = MyChartTextSegment(text = "", fontRamp = FontRamp.Subtle),
                        substringStyle = MyChartTextSegment(text = "", fontRamp = FontRamp.Link)),
                        modifier = Modifier
                                .padding(start = 24.dp, end = 24.dp, bottom=2.dp)
                                .align(Alignment.Start)
                                .clickable(onClick = onMyChartCentralSupportSelected))

                // Within this branch the Epic ID card is always shown, regardless of the username
                // and password workflow flags.
                InteractableCard(imageId = R.drawable.heartkey_with_circle,
                        contentDescription = stringResource(R.string.wp_login_forgot_epic_id_password),
                        onClick = {
                            onForgotEpicID(context)
                        },
                        modifier = Modifier
                                .padding(horizontal = 24.dp, vertical = 8.dp)
                                .fillMaxWidth())

                // Repeats the cards' own conditions, so this heading appears only when at least
                // one username or password card is rendered beneath it.
                if ((canLaunchForgotUsernameWorkflow || canLaunchForgotPasswordWorkflow) && !isMyChartCentral){
                    Spacer(modifier = Modifier.size(32.dp))
                    MyChartText(listOf(MyChartTextSegment(stringResource(R.string.wp_login_i_do_not_have_epic_id),
                            fontRamp = FontRamp.Body,
                            attributes = listOf(MyChartTextSegmentAttribute.BOLD))),
                            modifier = Modifier.padding(start = 24.dp, end = 24.dp, top=0.dp).align(Alignment.Start))
                }
            }

            // Example: usernameLabel "" gives the default description, while "Member ID" is
            // formatted into the override resource.
            if (canLaunchForgotUsernameWorkflow && !isMyChartCentral) {
                InteractableCard(
                    imageId = R.drawable.idcard,
                    contentDescription = if (usernameLabel.isBlank()) {
                        stringResource(R.string.wp_login_recover_username_default)
                    }else{
                        stringResource(R.string.wp_login_recover_username_override, usernameLabel)
                    },
                    onClick = {
                        onForgotUsernameSelected(context)
                    },
                    modifier = Modifier
                        .padding(horizontal = 24.dp, vertical = 8.dp)
                        .fillMaxWidth()
                )
            }

            // Same blank-label fallback as the username card, here using passwordLabel and the
            // reset-password resources.
            if (canLaunchForgotPasswordWorkflow && !isMyChartCentral) {
                InteractableCard(
                    imageId = R.drawable.lockwithresetsymbol,
                    contentDescription = if (passwordLabel.isBlank()) {
                        stringResource(R.string.wp_login_reset_password_default)
                    }else{
                        stringResource(R.string.wp_login_reset_password_override, passwordLabel)
                    },
                    onClick = {
                        onForgotPasswordSelected(context)
                    },
                    modifier = Modifier
                        .padding(horizontal = 24.dp, vertical = 8.dp)
                        .fillMaxWidth()
                )
            }

            // Independent of both Central flags, so this link-style button can appear even when no
            // recovery cards do.
            if (hasExtraSupportOptions){
                CoreButton(onClick = onExtraSupportSelected,
                    modifier = Modifier.padding(horizontal=24.dp, vertical=24.dp).align(Alignment.CenterHorizontally).fillMaxWidth(),
                    type = CoreButtonType.ButtonType.LINK,
                    text = stringResource(R.string.wp_login_need_more_help),
                    theme = theme)
            }

        }

    }
}

/**
 * Wraps the content in a dialog and forwards every argument except onDismiss. Because key discards
 * the subtree whenever the orientation changes, the remembered window pair and showBottomSheet are
 * rebuilt. As a result, the sheet plays its slide-in animation again after every rotation.
 */
@Composable
fun ForgotLoginInformationScreen(usernameLabel:String,
                                 passwordLabel:String,
                                 canLaunchForgotUsernameWorkflow:Boolean,
                                 canLaunchForgotPasswordWorkflow:Boolean,
                                 hasExtraSupportOptions:Boolean,
                                 isLiveOnMyChartCentral:Boolean,
                                 isMyChartCentral: Boolean,
                                 onForgotEpicID: (Context) -> Unit,
                                 onForgotUsernameSelected: (Context) -> Unit,
                                 onForgotPasswordSelected: (Context) -> Unit,
                                 onExtraSupportSelected: () -> Unit,
                                 onMyChartCentralSupportSelected: () -> Unit,
                                 theme: IPETheme,
                                 onDismiss: () -> Unit) {

    // Recreate the dialog when the orientation changes.
    key(LocalConfiguration.current.orientation) {
        // decorFitsSystemWindows = false lets the scrim draw behind the system bars, while
        // usePlatformDefaultWidth keeps the platform's width constraint on the dialog.
        Dialog(onDismissRequest = { onDismiss() },
                properties = DialogProperties(
                        usePlatformDefaultWidth = true,
                        decorFitsSystemWindows = false
                )
        )
        {
            val view = LocalView.current
            // Keyed on view, so the context walk and the parent cast run once per dialog view
            // rather than on every recomposition.
            val (originalWindow, dialogWindow) = remember(view) {
                // Unwraps ContextWrapper base contexts until an Activity is found; if the chain
                // contains none, the result is null and the SideEffect below does nothing.
                val originalWindow = generateSequence(view.context) { (it as? ContextWrapper)?.baseContext }
                        .filterIsInstance<Activity>()
                        .firstOrNull()
                        ?.window

                // Compose dialogs place their content under a parent implementing
                // DialogWindowProvider; the safe cast yields null otherwise.
                val dialogWindow = (view.parent as? DialogWindowProvider)?.window

                Pair(originalWindow, dialogWindow)
            }

            val navigationBarInsets = WindowInsets.navigationBars
            val hasLeftInset = navigationBarInsets.getLeft(
                density = LocalDensity.current,
                layoutDirection = LocalLayoutDirection.current
            ) > 0
            val hasRightInset = navigationBarInsets.getRight(
                density = LocalDensity.current,
                layoutDirection = LocalLayoutDirection.current
            ) > 0

            // Give the dialog window the original window's attributes while keeping its own window type.
            SideEffect {
                // Both windows are required; if either is missing, the dialog keeps its default
                // window attributes.
                if (originalWindow != null && dialogWindow != null) {
                    // A fresh LayoutParams is filled and then assigned because a window applies
                    // attribute changes through its attributes setter; mutating the existing
                    // object would not take effect.
                    val attributes = WindowManager.LayoutParams()

                    // Copy the attributes from the original window.
                    attributes.copyFrom(originalWindow.attributes)

                    // Keep the dialog window's own type.
                    attributes.type = dialogWindow.attributes.type

                    // SideEffect runs after every successful recomposition, so this copy is
                    // repeated each time rather than only once.
                    dialogWindow.attributes = attributes
                }
            }

            // Full-screen scrim
            Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.TopStart) {

                // Starts hidden and is shown after the first composition so the content slides in.
                val showBottomSheet = remember { mutableStateOf(false) }
                // Unit as the key runs this once per composition of the dialog; the visible value
                // changing from false to true gives AnimatedVisibility a transition to play,
                // whereas starting at true would show the sheet without sliding it in.
                LaunchedEffect(Unit) {
                    showBottomSheet.value = true
                }

                // The lambda returns the full height, so the sheet starts one whole height below
                // its BottomCenter position and slides up over 300 ms.
                AnimatedVisibility(
                        visible = showBottomSheet.value,
                        modifier = Modifier.align(Alignment.BottomCenter),
                        enter = slideInVertically(animationSpec = tween(300)) { it },
                        exit = slideOutVertically(animationSpec = tween(300)) { it },
                ) {
                    // onDismiss is deliberately not passed, so the content cannot close the dialog
                    // itself; dismissal goes through onDismissRequest.
                    ForgotLoginInformationContent(usernameLabel = usernameLabel,
                            passwordLabel = passwordLabel,
                            canLaunchForgotUsernameWorkflow = canLaunchForgotUsernameWorkflow,
                            canLaunchForgotPasswordWorkflow = canLaunchForgotPasswordWorkflow,
                            hasExtraSupportOptions = hasExtraSupportOptions,
                            isLiveOnMyChartCentral = isLiveOnMyChartCentral,
                            isMyChartCentral = isMyChartCentral,
                            onForgotEpicID = onForgotEpicID,
                            onForgotUsernameSelected = onForgotUsernameSelected,
                            onForgotPasswordSelected = onForgotPasswordSelected,
                            onExtraSupportSelected = onExtraSupportSelected,
                            onMyChartCentralSupportSelected = onMyChartCentralSupportSelected,
                            theme = theme)
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewForgotLoginInformation() {

    // Renders only the content without the dialog, using live=true, central=false and both
    // workflows enabled, so every section, both cards and the help button appear with their
    // default labels.
    ForgotLoginInformationContent(usernameLabel = "",
            passwordLabel = "",
            canLaunchForgotUsernameWorkflow = true,
            canLaunchForgotPasswordWorkflow = true,
            hasExtraSupportOptions = true,
            isLiveOnMyChartCentral = true,
            isMyChartCentral = false,
            onForgotEpicID = {},
            onForgotUsernameSelected = {},
            onForgotPasswordSelected = {},
            onExtraSupportSelected = {},
            onMyChartCentralSupportSelected = {},
            theme = PreviewTheme
            )
}
