/*
 * Renders the forgot-login-information screen as a full-width box holding a Scaffold, with a
 * compact top bar and a content body. The top bar has an untitled header, a close button that
 * calls onDismiss, and a menu with no entries. Every constructor value except the nav-bar flags
 * and onDismiss goes straight to ForgotLoginInformationContent. The nav-bar flags split the
 * edge-to-edge padding: the Scaffold requests the sides they mark, and the body requests the
 * opposite sides.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.brivitra.patientengagement.core.compose.bar.CompactCoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

/**
 * Implements the composable function type that takes an AnimatedVisibilityScope, so an instance
 * can be passed wherever such a lambda is expected. The scope argument is never read. All inputs
 * are immutable values captured at construction.
 */
internal class ForgotLoginInformationScreenContent(
    private val startNavBar: Boolean,
    private val endNavBar: Boolean,
    private val theme: IPETheme,
    private val onDismiss: () -> Unit,
    private val usernameLabel: String,
    private val passwordLabel: String,
    private val canLaunchForgotUsernameWorkflow: Boolean,
    private val canLaunchForgotPasswordWorkflow: Boolean,
    private val hasExtraSupportOptions: Boolean,
    private val isLiveOnMyChartCentral: Boolean,
    private val isMyChartCentral: Boolean,
    private val onForgotEpicID: (Context) -> Unit,
    private val onForgotUsernameSelected: (Context) -> Unit,
    private val onForgotPasswordSelected: (Context) -> Unit,
    private val onExtraSupportSelected: () -> Unit,
    private val onMyChartCentralSupportSelected: () -> Unit
) : @Composable (AnimatedVisibilityScope) -> Unit {

    /**
     * Rebuilds the whole screen from the captured fields on each composition, and holds no state
     * of its own.
     */
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // Only the Scaffold's outer modifier depends on whether edge-to-edge is enabled. The
            // body's modifier below is built the same way in both cases.
            Scaffold(
                modifier = if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
                    // The with block brings SystemBarsUtils into scope so that its
                    // addEdgeToEdgePadding extension can be called on Modifier. The top edge is
                    // never requested here.
                    with(SystemBarsUtils) {
                        Modifier.addEdgeToEdgePadding(
                            start = startNavBar,
                            top = false,
                            end = endNavBar
                        )
                    }
                } else {
                    // Without edge-to-edge, the Scaffold pads all safe-drawing insets instead of
                    // selected sides.
                    Modifier.safeDrawingPadding()
                },
                topBar = {
                    CompactCoreTopBar(
                        title = "",
                        actions = {
                            // Dismiss button
                            CoreCloseIconButton(
                                onClick = remember(onDismiss) { { onDismiss() } }
                            )

                            // Menu button
                            CoreBarMenu { }
                        },
                        theme = theme
                    )
                }
            ) { paddingValues ->
                ForgotLoginInformationContent(
                    usernameLabel = usernameLabel,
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
                    theme = theme,
                    modifier = with(SystemBarsUtils) {
                        // The flags are negated relative to the Scaffold. For example, if
                        // startNavBar is true and endNavBar is false, the Scaffold requests start
                        // and the body requests end, so each side is requested once. The
                        // background comes first in the chain, so the white fill also covers the
                        // padded areas, and the Scaffold's paddingValues are applied last.
                        Modifier
                            .background(Color.White)
                            .addEdgeToEdgePadding(
                                start = !startNavBar,
                                top = false,
                                end = !endNavBar
                            )
                    }.padding(paddingValues)
                )
            }
        }
    }
}
