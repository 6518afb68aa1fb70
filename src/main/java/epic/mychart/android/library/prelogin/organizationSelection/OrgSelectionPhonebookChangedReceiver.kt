/*
 * Marks the owning organization-selection activity as needing a refresh when a broadcast with the
 * internal phonebook-changed action arrives; it ignores all other intents.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class OrgSelectionPhonebookChangedReceiver(private val activity: OrgSelectionActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The constant string is the receiver of equals, so a null intent or a null action
        // compares false instead of throwing.
        if ("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED".equals(intent?.action)) {
            activity.needsRefresh = true
        }
    }
}
