/*
 * Broadcast receiver that ignores the intent's contents and, on any broadcast, marks the activity
 * as needing a refresh and in demo mode.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class OrgSelectionDemoModeChangedReceiver(private val activity: OrgSelectionActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        activity.needsRefresh = true
        activity.demoModeActive = true
    }
}
