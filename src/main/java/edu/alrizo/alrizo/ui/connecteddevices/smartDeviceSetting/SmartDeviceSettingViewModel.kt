/*
 * Keeps a smart-device push-notification switch in step with two sources: the system's app-level
 * notification permission and a stored "ON"/"OFF" string preference.
 * checkNotificationPermissionStatus reads both, publishes Authorised or UnAuthorised, and sets the
 * switch state. onToggleClicked then flips the stored value, or navigates to the device settings
 * path when notifications are off. launchSettings clears the preference before opening the app's
 * system settings page, so the next status check treats an enabled permission as a fresh grant.
 * isEnabled is refreshed only by the status check, so that check must run before toggles or
 * setPrefs rely on it.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.UserPreferences
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject

@HiltViewModel
class SmartDeviceSettingViewModel @Inject constructor(
    application: Application,
    val identityManager: IdentityManager,
    val trackingManager: TrackingManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {
    private val application: Application
    private val _notificationStatus: MutableLiveData<NotificationStatus>
    val notificationStatus: LiveData<NotificationStatus>
        get() = _notificationStatus
    private val checkedState: MutableLiveData<Boolean>
    val isCheckedState: LiveData<Boolean>
        get() = checkedState
    val userPreferences: UserPreferences
    /**
     * Last preference value read from storage; it is re-read at the start of the status check and
     * of each toggle rather than trusted across calls.
     */
    private var savedPushPreference: String
    /**
     * Cached result of areNotificationsEnabled; it stays false until
     * checkNotificationPermissionStatus runs, and setPrefs and onToggleClicked read it.
     */
    var isEnabled: Boolean
    /**
     * Set only by resolveExtra; setPrefs writes anything only when it is true.
     */
    private var isFromPermissionAlert: Boolean?

    enum class SwitchValue(val switchValues: String) {
        ON("ON"), OFF("OFF")
    }

    /**
     * Authorised when the system reports notifications enabled, UnAuthorised otherwise, including
     * before the first check.
     */
    sealed class NotificationStatus {
        object Authorised : NotificationStatus()
        object UnAuthorised : NotificationStatus()
    }

    init {
        this.application = application
        checkedState = MutableLiveData(false)
        userPreferences = UserPreferences(application.applicationContext)
        initAppBar()
        // Example: a stored value of "OFF", an empty string or anything other than "ON" starts the
        // switch unchecked.
        checkedState.value =
            (userPreferences.getStringPreferenceByName("PREF_NOTIFICATION_SMART_DEVICE_PUSH") == SwitchValue.ON.switchValues)
        isFromPermissionAlert = false
        _notificationStatus = MutableLiveData(NotificationStatus.UnAuthorised)
        savedPushPreference = ""
        isEnabled = false
    }

    /**
     * Built anew on each read with isChecked fixed at false, so the live switch state has to come
     * from isCheckedState; both callbacks are bound to this instance.
     */
    val screenData: SmartDeviceSettingsData
        get() = SmartDeviceSettingsData(
            title = VarArgResourceString(R.string.your_smart_devices),
            subTitle = VarArgResourceString(R.string.get_notifications_from_your_smart_devices),
            pushNotificationLabel = VarArgResourceString(R.string.push_notifications),
            isChecked = false,
            instructionData = InstructionData(
                title = VarArgResourceString(
                    R.string.turn_on_notifications
                ),
                icon = IconId.BELL,
                stepOne = Pair(
                    "1",
                    VarArgResourceString(R.string.tap_on_notifications_from_your_app_settings)
                ),
                instructionLabel = Pair(
                    VarArgResourceString(R.string.notifications),
                    VarArgResourceString(R.string.blocked)
                ),
                stepTwo = Pair(
                    "2",
                    VarArgResourceString(R.string.toggle_on_to_allow_notifications)
                ),
                buttonLabel = VarArgResourceString(R.string.go_to_settings),
                launchSettings = ::launchSettings
            ),
            onToggleClick = ::onToggleClicked
        )

    /**
     * Clearing the preference to an empty string makes the next checkNotificationPermissionStatus
     * take its first branch. If the user enabled notifications in settings, ON is then stored and
     * the switch turns on.
     */
    private fun launchSettings() {
        userPreferences.setStringPreferenceByName(
            "PREF_NOTIFICATION_SMART_DEVICE_PUSH",
            ""
        )
        val permissionIntent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The package: URI opens this app's own details page rather than the general
                // settings list.
                data = Uri.parse("package:${getApplication<Application>().packageName}")
            }
        onNewIntent(AppIntent(permissionIntent, null, false, true))
    }

    fun checkNotificationPermissionStatus() {
        savedPushPreference = userPreferences
            .getStringPreferenceByName("PREF_NOTIFICATION_SMART_DEVICE_PUSH")
        isEnabled = NotificationManagerCompat.from(application.applicationContext)
            .areNotificationsEnabled()
        // Three cases. Enabled with an empty preference (a first grant, or a return from
        // launchSettings) stores ON and checks the switch. Enabled with ON or OFF mirrors that
        // value, and any other non-empty value leaves the switch unchanged. Disabled stores OFF
        // and leaves checkedState as it was.
        if (isEnabled && savedPushPreference.isEmpty()) {
            _notificationStatus.value = NotificationStatus.Authorised
            userPreferences.setStringPreferenceByName(
                "PREF_NOTIFICATION_SMART_DEVICE_PUSH",
                SwitchValue.ON.switchValues
            )
            checkedState.value = true
        } else if (isEnabled && savedPushPreference.isNotEmpty()) {
            _notificationStatus.value = NotificationStatus.Authorised
            if (savedPushPreference == SwitchValue.ON.switchValues) {
                checkedState.value = true
            } else if (savedPushPreference == SwitchValue.OFF.switchValues) {
                checkedState.value = false
            }
        } else {
            _notificationStatus.value = NotificationStatus.UnAuthorised
            userPreferences.setStringPreferenceByName(
                "PREF_NOTIFICATION_SMART_DEVICE_PUSH",
                SwitchValue.OFF.switchValues
            )
        }
    }

    /**
     * A null bundle keeps the previous value; a bundle without the key yields false from
     * getBoolean.
     */
    fun resolveExtra(bundle: Bundle?) {
        if (bundle != null) {
            isFromPermissionAlert = bundle.getBoolean("IS_FROM_PERMISSION_ALERT")
        }
    }

    /**
     * Writes ON or OFF from the isEnabled cached by the last status check, so it should follow
     * checkNotificationPermissionStatus to reflect the current permission.
     */
    fun setPrefs() {
        if (isFromPermissionAlert == true) {
            if (isEnabled) {
                userPreferences.setStringPreferenceByName(
                    "PREF_NOTIFICATION_SMART_DEVICE_PUSH",
                    SwitchValue.ON.switchValues
                )
            } else {
                userPreferences.setStringPreferenceByName(
                    "PREF_NOTIFICATION_SMART_DEVICE_PUSH",
                    SwitchValue.OFF.switchValues
                )
            }
        }
    }

    /**
     * Example: with notifications enabled, ON stored and data.isChecked true, the switch becomes
     * false and OFF is stored. An empty stored value still flips the switch but writes nothing.
     */
    fun onToggleClicked(data: SmartDeviceSettingsData) {
        savedPushPreference = userPreferences
            .getStringPreferenceByName("PREF_NOTIFICATION_SMART_DEVICE_PUSH")
        if (isEnabled) {
            checkedState.value = !data.isChecked
            if (savedPushPreference == SwitchValue.ON.switchValues) {
                userPreferences.setStringPreferenceByName(
                    "PREF_NOTIFICATION_SMART_DEVICE_PUSH",
                    SwitchValue.OFF.switchValues
                )
            } else if (savedPushPreference == SwitchValue.OFF.switchValues) {
                userPreferences.setStringPreferenceByName(
                    "PREF_NOTIFICATION_SMART_DEVICE_PUSH",
                    SwitchValue.ON.switchValues
                )
            }
        } else {
            // With notifications disabled, the switch is left unchanged and a one-shot navigation
            // event is posted instead.
            _navigateToPath.postValue(SingleLiveEvent(FeaturePathId.DEVICESETTINGS.path))
        }
    }

    companion object {
        /**
         * Fixed instance with empty callbacks and the default isChecked of false, so it can be
         * built without a view model.
         */
        val mockData = SmartDeviceSettingsData(
            title = VarArgResourceString(R.string.your_smart_devices),
            subTitle = VarArgResourceString(R.string.get_notifications_from_your_smart_devices),
            pushNotificationLabel = VarArgResourceString(R.string.push_notifications),
            instructionData = InstructionData(
                title = VarArgResourceString(R.string.turn_on_notifications),
                icon = IconId.BELL,
                stepOne = Pair(
                    "1",
                    VarArgResourceString(R.string.tap_on_notifications_from_your_app_settings)
                ),
                instructionLabel = Pair(
                    VarArgResourceString(R.string.notifications),
                    VarArgResourceString(R.string.blocked)
                ),
                stepTwo = Pair(
                    "2",
                    VarArgResourceString(R.string.toggle_on_to_allow_notifications)
                ),
                buttonLabel = VarArgResourceString(R.string.go_to_settings),
                launchSettings = {}
            ),
            onToggleClick = {}
        )
    }
}
