/*
 * Four composable action icons built on CoreIconButton, each taking a click handler that defaults
 * to doing nothing, so a preview can place them without wiring any action. The badged bell reuses
 * the plain bell inside a Box and lays a Badge over it, so both bells share one icon and one
 * description.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.Box
import androidx.compose.material.Badge
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.brivitra.patientengagement.core.compose.button.icon.CoreIconButton

/**
 * Sample top bar action icons for the previews of the top bar.
 */
@Suppress("ClassName")
internal object skeumorphicIcons {
    @Composable
    fun BellNotifications(onClick: () -> Unit = {}) {
        CoreIconButton(onClick = onClick, imageVector = Icons.Filled.Notifications, contentDescription = "Notifications")
    }

    @Composable
    fun BellNotificationsWithBadge(onClick: () -> Unit = {}) {
        Box {
            BellNotifications(onClick)
            // The Badge comes after the button in the Box, so it is drawn on top of it, pinned to
            // the Box's top end corner.
            Badge(modifier = Modifier.align(Alignment.TopEnd))
        }
    }

    @Composable
    fun SettingsCog(onClick: () -> Unit = {}) {
        CoreIconButton(onClick = onClick, imageVector = Icons.Filled.Settings, contentDescription = "Settings")
    }

    @Composable
    fun LogoutRightArrow(onClick: () -> Unit = {}) {
        // An auto-mirrored icon is flipped in right-to-left layouts, so the arrow keeps pointing
        // toward the reading direction's end.
        CoreIconButton(onClick = onClick, imageVector = Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Log out")
    }
}
