package epic.mychart.android.library.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.broadcast.unwrapAction

import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.api.enums.WPAPIPushNotificationsStatus
import epic.mychart.android.library.api.enums.WPAPISetPushNotificationsStatusResult
import epic.mychart.android.library.api.interfaces.listeners.IWPPushNotificationsListener
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ObjectContainer
import epic.mychart.android.library.customobjects.ServiceResponse

object PushNotificationUtil {

    private val pushNotificationRegistrationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE" == intent.unwrapAction()) {
                // If registration failed, reset the push notification status of the current device and save it.
                if (intent.getBooleanExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", false)) {
                    // On success the status is left as it is; the receiver still unregisters
                    // before returning early.
                    BroadcastManager.unregisterReceiver(MyChartManager.applicationContext, this)
                    return
                }

                // Only a failed result reaches here, because the extra defaults to false and a
                // missing extra therefore counts as failure.
                ThisDevice.setPnStatus(Device.PnStatus.OFF)
                AccountSettingsManager.saveDevice(ThisDevice.getCurrentDevice(), false, null)
            }

            // Unregistration runs for any action this receiver is given, so a single delivery ends
            // its listening; call registerRegistrationCompleteReceiver again to handle a later
            // registration attempt.
            BroadcastManager.unregisterReceiver(MyChartManager.applicationContext, this)
        }
    }

    /**
     * Registers the global receiver for responding to completion of push notification registration attempts. The
     * receiver unregisters itself after handling a broadcast.
     */
    @JvmStatic
    fun registerRegistrationCompleteReceiver() {
        BroadcastManager.registerLocalReceiver(MyChartManager.applicationContext,
                pushNotificationRegistrationReceiver,
                "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE")
    }

    /**
     * Returns true if push notifications are turned on for the device.
     *
     * @param device the [Device] to check
     * @return true if push notifications are turned on for the device.
     */
    @JvmStatic
    fun isPushNotificationEnabled(device: Device): Boolean {
        // All three must hold: ON alone is not enough if the token or sender id is null or empty.
        return device.pnStatus === Device.PnStatus.ON && !device.pnToken.isNullOrEmpty() && !device.senderId.isNullOrEmpty()
    }

    /**
     * Check the current push notification status for this device and return it in a listener.
     *
     * @param listener An [IWPPushNotificationsListener] to send the push notifications status result to.
     */
    @JvmStatic
    fun getPushNotificationsStatus(listener: IWPPushNotificationsListener) {
        if (AccountSettingsManager.isPushNotificationsAvailable() && MyChartManager.isSelfSubmittedApp()) {
            AccountSettingsManager.getDeviceList(object : AccountSettingsManager.DeviceListCallback {
                // A failed device list load reports OFF, not an error, so the caller cannot tell
                // it apart from a device with notifications disabled.
                override fun onError(info: ServiceResponse) {
                    listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.OFF)
                }

                override fun onDeviceListLoaded(data: ObjectContainer) {
                    val deviceList = data.objectList.filterIsInstance<Device>()
                    return if (isCurrentDeviceEnabled(deviceList)) {
                        listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.ON)
                    } else {
                        listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.OFF)
                    }
                }
            })
        } else {
            listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.NOT_SUPPORTED)
        }
    }

    /**
     * Sets push notifications to enabled or disabled for this device and return the result to a listener.
     *
     * @param listener An [IWPPushNotificationsListener] to send the push notifications status result to.
     * @param enabled True to enable push notifications, false to disable them.
     */
    @JvmStatic
    fun setPushNotificationsStatus(context: Context?, listener: IWPPushNotificationsListener, enabled: Boolean) {
        // A null context gives NOT_SUPPORTED, the same result as an unavailable feature or an app
        // that is not self-submitted.
        if (AccountSettingsManager.isPushNotificationsAvailable() && MyChartManager.isSelfSubmittedApp() && context != null) {
            val currentDevice: Device = ThisDevice.getCurrentDevice()
            // The status is captured before it is changed so that the failure paths below can
            // restore it; it may be null.
            val oldPnStatus: Device.PnStatus? = currentDevice.pnStatus

            if (enabled) {
                // Marks the current device as on and registers for push notifications. The old status is restored
                // if registration fails.
                ThisDevice.setPnStatus(Device.PnStatus.ON)
                AccountSettingsManager.registerForPushNotifications(context, false) {
                    // This callback reports FAILED_TO_TURN_ON, so the listener can get that result
                    // both from here and from the broadcast receiver registered below for the same
                    // attempt.
                    revertStatusOnFailure(listener, oldPnStatus)
                }
                // Reports the registration result to the listener.
                BroadcastManager.registerLocalReceiver(context,
                        getPushNotificationRegistrationBroadcastReceiver(listener),
                        "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE")
            } else {
                // The status is set before saving, so the save sends OFF; both failure callbacks
                // restore the captured status.
                ThisDevice.setPnStatus(Device.PnStatus.OFF)
                AccountSettingsManager.saveDevice(currentDevice, false, object : AccountSettingsManager.SaveDeviceCallback {

                    override fun onSaveSucceeded() {
                        listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.TURNED_OFF)
                    }

                    override fun onSaveFailed() {
                        // Failed: set the push notification status back to the previous value.
                        ThisDevice.setPnStatus(oldPnStatus)
                        listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_OFF)
                    }

                    override fun onError(info: ServiceResponse) {
                        // Failed: set the push notification status back to the previous value.
                        ThisDevice.setPnStatus(oldPnStatus)
                        listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_OFF)
                    }
                })
            }
        } else {
            listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.NOT_SUPPORTED)
        }
    }

    /**
     * Reverts back to the old push notification status if enabling push notifications for the current device fails
     * for any reason.
     *
     * @param listener A [IWPPushNotificationsListener] to return the failure result to.
     * @param oldStatus The old push notification status to revert back to.
     */
    private fun revertStatusOnFailure(listener: IWPPushNotificationsListener, oldStatus: Device.PnStatus?) {
        listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_ON)
        // The listener is notified before the status is restored, so a listener that reads
        // ThisDevice.pnStatus during the callback still sees ON.
        ThisDevice.setPnStatus(oldStatus)
    }

    private fun getPushNotificationRegistrationBroadcastReceiver(listener: IWPPushNotificationsListener) : BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getBooleanExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", false)) {
                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.TURNED_ON)
                } else {
                    // A failed broadcast sets the status to OFF rather than to the old status,
                    // unlike revertStatusOnFailure, so a device that was previously in some other
                    // state ends up OFF.
                    ThisDevice.setPnStatus(Device.PnStatus.OFF)
                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_ON)
                }

                // Each call to setPushNotificationsStatus with enabled true registers a new
                // receiver, and each one unregisters itself after its first broadcast.
                BroadcastManager.unregisterReceiver(context, this)
            }
        }
    }

    /**
     * Checks if push notification is enabled for the current device by searching through the list of devices.
     *
     * @param devices A list of all the devices currently associated with the account.
     *
     * @return True if push notification is currently enabled for this device, false if not.
     */
    @JvmStatic
    fun isCurrentDeviceEnabled(devices: List<Device>): Boolean {
        // Only the first device equal to the current device is checked; if there is no match, or
        // the list is empty, the result is false.
        return devices.firstOrNull { it == ThisDevice.getCurrentDevice() }?.let { device ->
            isPushNotificationEnabled(device)
        } ?: false
    }
}
