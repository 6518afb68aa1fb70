package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemAppPreferences

/**
 * Content of the screen's bar menu, offering the app preferences item
 */
internal val forgotLoginInformationMenuItems: @Composable ColumnScope.(() -> Unit) -> Unit = { onDismiss ->
    CoreBarMenuItemAppPreferences(onDismiss)
}
