/*
 * Builds the primary, positive add-organizations CoreButton for an AndroidView factory. Its label
 * shows how many organizations are queued in the shared list, and taps go to
 * AddOrganizationsClickListener.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer

/**
 * Implements (Context) -> CoreButton, so an instance can be passed directly as an AndroidView
 * factory.
 */
internal class AddOrganizationsButtonFactory(
    private val servers: SnapshotStateList<WebServer>,
    private val onLaunchLogin: () -> Unit
) : (Context) -> CoreButton {
    override fun invoke(context: Context): CoreButton {
        return createButton(context)
    }

    fun createButton(context: Context): CoreButton = CoreButton(context).apply {
        setType(CoreButton.ButtonType.STANDARD)
        // The count is read only when the button is built, so AddOrganizationsButtonUpdater keeps
        // it current; for example, three queued servers put "3" into the label.
        setText(context.getString(R.string.wp_org_selection_add_organizations_button, servers.size.toString()))
        setPriority(ButtonPriority.PRIMARY)
        setTone(ButtonTone.POSITIVE)
        // An empty list marks the button disabled.
        setDisabled(servers.size == 0)
        setOnClickListener(AddOrganizationsClickListener(context, onLaunchLogin))
    }
}
