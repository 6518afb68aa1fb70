/*
 * Adapts the account settings removal callback to two plain lambdas. Both failure reports call
 * onFailure. When the removed device equals the current device, success first resets push status,
 * clears login state and drops the COVID access token, all before onSuccess runs.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import android.content.Context
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.utilities.SecondaryLoginUtils
import epic.mychart.android.library.utilities.ThisDevice

/**
 * Callback for after a user removes a device
 */
class DeviceRemovalCallback(
        private val device: Device,
        private val context: Context,
        private val onSuccess: () -> Unit,
        private val onFailure: () -> Unit
) : AccountSettingsManager.RemoveDeviceCallback {

    override fun onRemoveFailed() {
        onFailure()
    }

    /**
     * The serviceResponse is ignored, so errors and failed removals reach callers the same way.
     */
    override fun onError(serviceResponse: ServiceResponse) {
        onFailure()
    }

    override fun onRemoveSucceeded() {
        // Check if we removed ourselves
        if (device == ThisDevice.getCurrentDevice()) {
            ThisDevice.resetPnStatus()
            SecondaryLoginUtils.clearAllLoginState(context)
            AccountDeviceListFragment.removeCovidAccessToken()
        }
        
        onSuccess()
    }
}
