package epic.mychart.android.library.externalaccounts.healthconnect

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Checks which read permissions Health Connect has already granted. When every requested one is
 * granted the callback gets them right away; otherwise the permissions request is launched.
 */
internal class RequestPermissionsCoroutine(
        private val client: HealthConnectClient,
        private val fragment: Fragment,
        private val readPermissions: HashSet<String>,
        private val permissionOutcomeCallback: ActivityResultCallback<Set<String>>,
        private val permissionsResultContract: ActivityResultLauncher<Set<String>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val granted = client.permissionController.getGrantedPermissions()
        // A HealthLinksFragment is told of partial grants too, so it can show them.
        if (granted.isNotEmpty() && fragment is HealthLinksFragment) {
            fragment.applyGrantedPermissions(granted, false)
        }
        if (granted.containsAll(readPermissions)) {
            permissionOutcomeCallback.onActivityResult(granted)
        } else {
            // The full requested set is launched; the launcher's own callback handles the result.
            permissionsResultContract.launch(readPermissions)
        }
    }
}
