/*
 * Handles the per-metric reply to a flowsheet readings sync from a Bluetooth health device.
 * onResponse first empties the manager's pending readings, then splits the results into successes
 * and failures. On the first failure for a linked organization it sets and stores that map's
 * hasFailedBackgroundSyncOnce flag and posts a notification. Any failure other than INVALID_DATA
 * then runs the supplied function. When every metric succeeded it may broadcast success and post a
 * success notification with view and mute actions.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses

import android.content.Context

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

import epic.mychart.android.library.R
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingsSyncResult
import epic.mychart.android.library.externalaccounts.shared.interfaces.ResponseMapCallback
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.AppPreferences

class SyncResultHandler(
    private val manager: BluetoothDeviceManager,
    private val device: HealthDevice,
    private val map: LinkedOrganizationMap,
    private val function: () -> Unit
) : ResponseMapCallback {
    /**
     * The application context is used for error text, labels, strings, broadcasts and
     * notifications.
     */
    private val context: Context = MyChartManager.applicationContext

    override fun onResponse(response: Map<*, *>) {
        // The sync reports each metric's result keyed by its metric code.
        @Suppress("UNCHECKED_CAST")
        val resultMap = response as Map<Int, FlowsheetReadingsSyncResult>
        // Clears the Pending Readings so that the device will be in a consistent state after this succeeds or fails
        manager.pendingReadings.clear()
        // An empty response does nothing beyond clearing the pending readings.
        if (resultMap.isNotEmpty()) {
            // Check for failures
            val failedSyncMap = resultMap
                .mapNotNull { (healthMetric, syncResult) ->
                    if (syncResult == FlowsheetReadingsSyncResult.SUCCESS) null else healthMetric to syncResult
                }
                .toMap()
            if (failedSyncMap.isNotEmpty()) {
                // Handle the notification
                val failedVitalId = failedSyncMap.keys.first()
                if (!map.hasFailedBackgroundSyncOnce) {
                    // first failure for this org, so prompt the user
                    map.hasFailedBackgroundSyncOnce = true
                    // The flag is persisted before notifying, so later failures for this
                    // organization skip the prompt.
                    LinkedOrganizationStorage.storeMap()
                    // The title is built only when an error message is resolved for the failing
                    // result; otherwise no notification is shown.
                    val error = StringUtils.unwrap(resultMap[failedVitalId]?.getErrorMessage(context))
                    error?.let {
                        val title = "$it ${HealthMetricMapper.getLabel(failedVitalId, context)}"
                        NotificationUtil.showIntentNotification(context, title, map.orgId, null)
                    }
                }

                // Any failure other than invalid data triggers the callback
                for (result in failedSyncMap.values) {
                    // For example, failures {2: INVALID_DATA} never run the function, while {2:
                    // INVALID_DATA, 5: any other failure} run it once and stop.
                    if (result != FlowsheetReadingsSyncResult.INVALID_DATA) {
                        function()
                        return
                    }
                }
            } else {
                // No errors, so we can say we succeeded!
                if (ProxyUser.getAuthenticationStatus() === WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
                    // The broadcast is sent only when the proxy user is fully authenticated.
                    BroadcastManager.sendLocalBroadcast(context, "BACKGROUND_SYNC_SUCCEEDED")
                }
                // The success notification appears only when the app is in the background and the
                // mute preference is false, which is also its default when unset.
                if (!MyChartManager.isAppInForeground() && !AppPreferences.getBoolean("epic.mychart.android.library.externalaccounts#MuteSuccessNotifications", false)) {
                    val deviceName = device.name
                    val message = context.getString(R.string.wp_background_sync_success_message, MyChartManager.getApplicationName(context), deviceName)
                    val viewReadings = context.getString(R.string.wp_background_sync_success_view_readings_action)
                    val muteNotifications = context.getString(R.string.wp_background_sync_success_mute_notifications)
                    val orgId = map.orgId
                    // Maps the action keys viewReadings and muteSuccessNotifications to their
                    // localized button labels.
                    val textToIntentId = mapOf<String?, String?>(
                        "viewReadings" to viewReadings,
                        "muteSuccessNotifications" to muteNotifications
                    )
                    NotificationUtil.showMapNotification(context, message, orgId, textToIntentId)
                }
            }
        }
    }
}
