/*
 * Checks Health Connect background read access inside a coroutine, as a suspend function of
 * CoroutineScope: the granted permission set goes straight to the callback if it holds that
 * access, otherwise an audit event is logged and the launcher requests it.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import com.brivitra.patientengagement.core.utilities.AuditUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Reports the granted permissions if background read access is already granted,
 * otherwise requests that permission.
 */
internal class BackgroundAccessCheck(
        private val client: HealthConnectClient,
        private val callback: ActivityResultCallback<Set<String>>,
        private val launcher: ActivityResultLauncher<Set<String>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val granted = client.permissionController.getGrantedPermissions()

        if (granted.contains("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")) {
            // The callback receives the full granted set, not only the background permission.
            callback.onActivityResult(granted)
        } else {
            AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_REQUESTED)
            // Only the background permission is requested, and its result is delivered wherever
            // the launcher was registered to send it.
            launcher.launch(setOf("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"))
        }
    }
}
