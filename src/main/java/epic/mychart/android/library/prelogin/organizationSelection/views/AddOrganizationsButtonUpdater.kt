/*
 * Refreshes an existing add-organizations button from the shared server list, acting as the update
 * step of an AndroidView.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.brivitra.patientengagement.core.ui.buttons.CoreButton

import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer

internal class AddOrganizationsButtonUpdater(
    private val context: Context,
    private val servers: SnapshotStateList<WebServer>
) : (CoreButton) -> Unit {
    override fun invoke(it: CoreButton) {
        updateButtonText(it)
    }

    /**
     * Reading servers.size is a snapshot state read, so this reruns when the list grows or
     * shrinks. When the list empties, the button is marked disabled again.
     */
    private fun updateButtonText(button: CoreButton) {
        button.setText(context.getString(R.string.wp_org_selection_add_organizations_button, servers.size.toString()))
        button.setDisabled(servers.size == 0)
    }
}
