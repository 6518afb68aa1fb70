/*
 * Brings the stored Health Connect background access status in line with what the activity
 * currently holds, as a suspend function of CoroutineScope. A current grant is stored as GRANTED,
 * a lost earlier grant becomes PERMISSION_DECLINED, and any other case leaves the status
 * unchanged. The home page feed may then be told it is invalid.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import androidx.activity.ComponentActivity
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import kotlinx.coroutines.CoroutineScope

internal class BackgroundAccessUpdater(
        private val activity: ComponentActivity,
        private val invalidateFeedFlag: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val grantedPermissions = HealthConnectUtils.hasBackgroundReadPermission(activity)
        // Starts true and is cleared only when the status is left unchanged, so invalidation
        // follows a status write.
        var isInvalid = true

        if (grantedPermissions) {
            HealthConnectUtils.setBackgroundAccessStatus(
                    IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED,
                    invalidateFeedFlag
            )
        } else if (HealthConnectUtils.getBackgroundAccessStatus() == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED) {
            HealthConnectUtils.setBackgroundAccessStatus(
                    IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED,
                    invalidateFeedFlag
            )
        } else {
            isInvalid = false
        }

        // Needs both the flag and a status write. If the home page API is absent, nothing is
        // notified.
        if (invalidateFeedFlag && isInvalid) {
            ComponentAPIProvider.get(
                    ComponentAPIKey.HomePage,
                    IHomePageComponentAPI::class.java
            )?.notifyFeedInvalidated(activity)
        }
    }
}
