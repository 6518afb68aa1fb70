/*
 * Handles a tap on the add-organizations button by taking the first queued organization, emptying
 * the queue and starting login for that organization.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.view.View

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal class AddOrganizationsClickListener(
    private val context: Context,
    private val onLaunchLogin: () -> Unit
): View.OnClickListener {
    override fun onClick(view: View) {
        val orgSelectionActivity = OrgSelectionActivity
        // This needs at least one queued organization. The id is read before clear(), so it is not
        // lost.
        val orgId =  orgSelectionActivity.sharedState.organizationsToAdd[0].orgId
        orgSelectionActivity.sharedState.organizationsToAdd.clear()
        orgSelectionActivity.launchLoginWorkflow(context, orgId)
        onLaunchLogin()
    }
}
