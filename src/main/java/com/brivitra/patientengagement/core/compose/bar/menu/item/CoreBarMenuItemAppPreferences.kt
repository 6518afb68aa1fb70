/*
 * Adds a dropdown entry that closes the menu and then starts the app-preferences intent's
 * activity; the entry appears only when refApi reports that such an intent exists.
 */
package com.brivitra.patientengagement.core.compose.bar.menu.item

import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.component.util.refApi

/** Dropdown menu item to navigate to app preferences
 *
 * @param onDismiss Runs when the dropdown is dismissed
 */
@Composable
fun CoreBarMenuItemAppPreferences(onDismiss: () -> Unit) {
  // The context is captured here because the click lambda runs outside composition, where
  // LocalContext.current cannot be read.
  val context = LocalContext.current
  // A null refApi makes this null, which is not equal to true, so the item is hidden.
  val hasAppPrefsIntent = refApi?.hasAppPreferencesIntent(LocalContext.current) == true
  if (hasAppPrefsIntent) {
    DropdownMenuItem(onClick = {
      onDismiss()
      refApi?.getAppPreferencesIntent(context)?.let { intent ->
        context.startActivity(intent)
      }
    }, content = {
      MyChartText(
        text = stringResource(R.string.wp_core_bar_menu_app_preferences)
      )
    })
  }
}
