/*
 * Adds a dropdown entry that logs out through applicationApi and then closes the menu, along with
 * a preview that uses a no-op dismiss.
 */
package com.brivitra.patientengagement.core.compose.bar.menu.item

import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.component.util.applicationApi

/** Dropdown menu item to log out
 *
 * @param onDismiss Runs when the dropdown is dismissed
 */
@Composable
fun CoreBarMenuItemLogOut(onDismiss: () -> Unit) {
  // A null applicationApi defaults to showing the item; clicking it then only dismisses the menu.
  val shouldShow = applicationApi?.shouldEnableLogoutButton() ?: true
  if (shouldShow) {
    val context = LocalContext.current
    // Logout runs before dismissal and uses the context captured during composition.
    DropdownMenuItem(onClick = {
      applicationApi?.logout(context)
      onDismiss()
    }, content = { MyChartText(text = stringResource(R.string.wp_core_generic_log_out)) })
  }
}

@Preview
@Composable
private fun CoreBarMenuItemLogOutPreview() {
  CoreBarMenuItemLogOut {}
}
