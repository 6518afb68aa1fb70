package com.brivitra.patientengagement.core.compose.bar.menu

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemAppPreferences
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemLogOut
import com.brivitra.patientengagement.core.compose.button.icon.CoreMenuIconButton

/**
 * Composable for a menu in a App or List Bar with an icon that expands into menu items.
 *
 * @param modifier Modifier to be applied to the menu > icon button.
 * @param menuItems Composable lambda that will be used to populate the expanded menu.
 */
@Composable
fun CoreBarMenu(modifier: Modifier = Modifier, menuItems: @Composable (ColumnScope.(() -> Unit) -> Unit)) {
    // Controls whether the menu is expanded
    var expanded by remember { mutableStateOf(false) }

    // Controls when the menu should hide
    val dismissMenu = remember { { expanded = false } }

    // Controls when the menu is expanded
    val openMenu = remember { { expanded = true } }

    // The menu button/icon
    CoreMenuIconButton(openMenu, modifier)

    // The expanded menu
    DropdownMenu(expanded = expanded, onDismissRequest = dismissMenu) {
        // Add menu items to the composable
        menuItems(dismissMenu)
    }
}

/**
 * Menu with the default app preferences and log out items.
 *
 * @param modifier Modifier to be applied to the menu > icon button.
 */
@Composable
fun CoreBarMenu(modifier: Modifier = Modifier) {
    // Each item receives the same dismiss callback, so choosing an item can close the menu by
    // setting the shared expanded state to false.
    CoreBarMenu(modifier) { onDismiss ->
        CoreBarMenuItemAppPreferences(onDismiss)
        // Items appear in the dropdown column in the order they are called, so log out is listed
        // after app preferences.
        CoreBarMenuItemLogOut(onDismiss)
    }
}
