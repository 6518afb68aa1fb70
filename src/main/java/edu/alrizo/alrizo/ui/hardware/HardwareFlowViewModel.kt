/*
 * Decides whether the device is ready for wayfinding by walking a fixed chain of checks (hardware
 * features, fine location permission, GPS provider, Bluetooth permission, Bluetooth enabled) and
 * publishing the first unmet one as a HardwareState through hardwareState. The UI observes
 * hardwareState and permissionRequest, and it feeds permission results back through
 * onRequestPermissionsResult and Bluetooth broadcasts through onBluetoothStateChange, both of
 * which re-run resolveHardwareState. Each check also flags entries in trackingEvents, and
 * resolveTrackableEvents later sends every flagged, unsent entry once through TealiumHelper.
 * Required hardware is detected once at construction, and the two rationale dialogs get a new
 * positive action each time they are shown.
 */
package edu.alrizo.alrizo.ui.hardware

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.TealiumHelper
import edu.alrizo.alrizo.utility.UserPreferences

class HardwareFlowViewModel(application: Application, identity: Identity?, patient: Patient?) : BasePatientViewModel(application, identity, patient) {
    sealed class HardwareState {
        object Empty : HardwareState()
        /**
         * hasAll covers only BLE and LOC; CMP and GS are recorded but never affect whether the
         * flow can continue.
         */
        class RequiredHardware(val hasAll: Boolean, val BLE: Boolean, val LOC: Boolean, val CMP: Boolean, val GS: Boolean) : HardwareState()
        object LocationPermissionRequired : HardwareState()
        object LocationRequired : HardwareState()
        object BluetoothPermissionRequired : HardwareState()
        object BluetoothRequired : HardwareState()
        /**
         * userInteraction carries userInteractionRequired at the moment the chain passed, so it is
         * true if any earlier pass stopped at a permission or service step.
         */
        class Ready(val userInteraction: Boolean) : HardwareState()
    }

    /**
     * Both backing fields are private so that only this view model emits states and permission
     * requests; observers see the read-only LiveData views below.
     */
    private val hardwareStateData = MutableLiveData<HardwareState>()
    private val permissionRequestData = MutableLiveData<PermissionSet>()
    val hardwareState: LiveData<HardwareState> = hardwareStateData
    val permissionRequest: LiveData<PermissionSet> = permissionRequestData
    /**
     * resolveHardwareState only ever sets this to true, so once any step has needed the user,
     * every later Ready reports true.
     */
    var userInteractionRequired = false

    /**
     * Set when a rationale dialog has been shown; the matching permission-result handler uses it
     * to choose between recording a final denial and posting the permission back for another
     * request.
     */
    private var awaitingLocationRationale = false
    private var awaitingBluetoothRationale = false

    // Counts long clicks towards the geofence bypass dialog
    private var longClickCount = 1

    /**
     * Read-only alias for trackingEvents, evaluated on each access.
     */
    val trackableEvents
        get() = trackingEvents

    private val requiredHardware: HardwareState.RequiredHardware

    /**
     * Init blocks and property initializers run in declaration order, so this runs before the
     * dialogs and trackingEvents exist; detectRequiredHardware reads only the package manager, so
     * it does not touch them.
     */
    init {
        requiredHardware = detectRequiredHardware()
    }

    /**
     * One permission name plus its request code, posted to permissionRequest when a denial arrives
     * without a rationale having been shown.
     */
    data class PermissionSet(val requestCode: Int, val permissions: String)

    // Alerts
    val geofenceBypassDialog: AppAlertDialog = AppAlertDialog(true).apply {
        /**
         * On and Off each write the bypass preference through UserPreferences and confirm the
         * change with a toast.
         */
        setTitle(R.string.bypass_on_campus_check)
        setMessage(R.string.geofencing_bypass_dialog_body)
        setPositiveButton(R.string.on)
        setNegativeButton(R.string.off)
        setPositiveButtonAction {
            enableGeofenceBypass()
        }
        setNegativeButtonAction {
            disableGeofenceBypass()
        }
    }

    /**
     * No positive action is set here; showLocationPermissionRational binds one before each
     * showing, and Cancel has no action.
     */
    val locationPermissionDialog: AppAlertDialog = AppAlertDialog(true).apply {
        setTitle(R.string.location_permission)
        setMessage(R.string.location_permission_rational)
        setPositiveButton(R.string.ok)
        setNegativeButton(R.string.cancel)
    }

    val bluetoothPermissionDialog: AppAlertDialog = AppAlertDialog(true).apply {
        setTitle(R.string.bluetooth_permission)
        setMessage(R.string.bluetooth_permission_rational)
        setPositiveButton(R.string.ok)
        setNegativeButton(R.string.cancel)
    }

    /**
     * Not cancellable, so the user must choose: Yes opens this app's system settings page, and No
     * re-runs resolveHardwareState, which emits the same blocking state again if nothing changed.
     */
    val locationOptionsDialog: AppAlertDialog = AppAlertDialog(true).apply {
        setMessage(R.string.location_options_dialog_body)
        setPositiveButton(R.string.yes)
        setNegativeButton(R.string.no)
        setIsCancellable(false)
        setPositiveButtonAction {
            openAppSettings()
        }
        setNegativeButtonAction {
            resolveHardwareState()
        }
    }

    val bluetoothOptionsDialog: AppAlertDialog = AppAlertDialog(true).apply {
        setMessage(R.string.bluetooth_options_dialog_body)
        setPositiveButton(R.string.yes)
        setNegativeButton(R.string.no)
        setIsCancellable(false)
        setPositiveButtonAction {
            openAppSettings()
        }
        setNegativeButtonAction {
            resolveHardwareState()
        }
    }

    // Events tracking
    private val locationPermissionRequiredEvent = getTrackingString(R.string.event_detail_wayfinding_location_permission_required)
    /**
     * Each string here serves as a map key in trackingEvents and as the value sent when an entry
     * has no explicit value.
     */
    private val locationPermissionNotRequiredEvent = getTrackingString(R.string.event_detail_wayfinding_location_permission_not_required)
    private val locationPermissionGrantedEvent = getTrackingString(R.string.event_detail_wayfinding_location_permission_granted)
    private val locationServiceRequiredEvent = getTrackingString(R.string.event_detail_wayfinding_location_service_required)
    private val locationServiceNotRequiredEvent = getTrackingString(R.string.event_detail_wayfinding_location_service_not_required)
    private val locationServiceEnabledEvent = getTrackingString(R.string.event_detail_wayfinding_location_service_enabled)
    private val locationNotAvailableEvent = getTrackingString(R.string.event_detail_wayfinding_location_not_available)
    private val bluetoothEnablementRequiredEvent = getTrackingString(R.string.event_detail_wayfinding_bluetooth_enablement_required)
    private val bluetoothEnablementNotRequiredEvent = getTrackingString(R.string.event_detail_wayfinding_bluetooth_enablement_not_required)
    private val bluetoothEnabledEvent = getTrackingString(R.string.event_detail_wayfinding_bluetooth_enabled)
    private val bluetoothNotAvailableEvent = getTrackingString(R.string.event_detail_wayfinding_bluetooth_not_available)
    private val hardwareFlowEarlyExitEvent = getTrackingString(R.string.event_detail_wayfinding_hardware_flow_early_exit)

    /**
     * shouldResolve marks an entry as pending, isResolved keeps it to at most one send per view
     * model instance, and value, when set, replaces the default value.
     */
    class SingleTrackingEvent(val key: String) {
        var shouldResolve = false
        var isResolved = false
        var value: Any? = null
    }

    /**
     * Several entries share one tracking key; the four location-service entries, for example, all
     * report under the location-service key, so the outcome is told apart by the value sent, which
     * is the entry's own event string.
     */
    val trackingEvents = mapOf(locationPermissionRequiredEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_location_permission)),
            locationPermissionNotRequiredEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_location_permission)),
            locationPermissionGrantedEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_location_permission)),
            locationServiceRequiredEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_location_service)),
            locationServiceNotRequiredEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_location_service)),
            locationServiceEnabledEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_location_service)),
            locationNotAvailableEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_location_service)),
            bluetoothEnablementRequiredEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_bluetooth_enablement)),
            bluetoothEnablementNotRequiredEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_bluetooth_enablement)),
            bluetoothEnabledEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_bluetooth_enablement)),
            bluetoothNotAvailableEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_bluetooth_enablement)),
            hardwareFlowEarlyExitEvent to SingleTrackingEvent(getTrackingString(R.string.event_detail_key_os_hardware_flow_early_exit)))

    private fun enableGeofenceBypass() {
        UserPreferences(getApplication()).setWayfindingGeofenceBypass(true)
        showToast(getTrackingString(R.string.geofencing_enabled))
    }

    private fun disableGeofenceBypass() {
        UserPreferences(getApplication()).setWayfindingGeofenceBypass(false)
        showToast(getTrackingString(R.string.geofencing_disabled))
    }

    /**
     * The post-increment matches on the old count: from 1 it shows "1/3" and moves to 2, from 2 it
     * shows "2/3" and moves to 3, and from 3 it becomes 4 and is then reset to 1 before the bypass
     * dialog opens.
     */
    fun updateLongClickCount() {
        when (longClickCount++) {
            1 -> showToast("1/3")
            2 -> showToast("2/3")
            3 -> {
                longClickCount = 1
                showAppDialog(geofenceBypassDialog)
            }
        }
    }

    /**
     * The value is overwritten on each call, so the last call before resolveTrackableEvents
     * decides what is sent; resolveHardwareState passes false when it reaches Ready.
     */
    fun trackEarlyExitEvent(value: Boolean = true) {
        trackingEvents[hardwareFlowEarlyExitEvent]!!.shouldResolve = true
        trackingEvents[hardwareFlowEarlyExitEvent]!!.value = value
    }

    /**
     * Sends every pending entry not yet sent and marks it resolved first; with no explicit value
     * the event string is sent, so a Bluetooth entry that became enabled reports the enablement
     * key with bluetoothEnabledEvent as its value.
     */
    fun resolveTrackableEvents() {
        trackingEvents.entries.forEach {
            if (it.value.shouldResolve && !it.value.isResolved) {
                it.value.isResolved = true
                trackResolvedEvent(it.value.key, it.value.value ?: it.key)
            }
        }
    }

    private fun trackResolvedEvent(key: String, value: Any) {
        // Each send carries the shared event name and event type plus the single key and value
        // pair for this entry.
        val params: Map<String, Any> = mapOf("event" to getTrackingString(R.string.event_additional_patient_actions), "event_type" to getTrackingString(R.string.event_type_wayfinding), key to value)
        TealiumHelper.trackEvent(getTrackingData(getTrackingString(R.string.screen_name_wayfinding_hardware_flow), params))
    }

    // Permissions and app state
    fun hasBluetoothPermissions(): Boolean {
        // Returns true only when both the scan and connect permissions are granted.
        return (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Called only when hasAll is false; only the location and BLE gaps are flagged, while a
     * missing compass or gyroscope is not tracked.
     */
    fun markUnavailableHardware() {
        if (!requiredHardware.LOC) {
            trackingEvents[locationNotAvailableEvent]!!.shouldResolve = true
        }

        if (!requiredHardware.BLE) {
            trackingEvents[bluetoothNotAvailableEvent]!!.shouldResolve = true
        }
    }

    fun isBluetoothPermissionGranted(): Boolean {
        // Below Android 12 the Bluetooth scan and connect runtime permissions do not exist, so the
        // check is treated as passed.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            true
        } else hasBluetoothPermissions()
    }

    /**
     * A denial flags the required event; a later grant then flags granted, while a grant on the
     * first check flags not-required. Because flags are never cleared, a user who grants after one
     * denial sends both required and granted.
     */
    fun checkLocationPermissionGranted(): Boolean {
        val isGranted = hasFineLocationPermission()

        if (!isGranted) {
            trackingEvents[locationPermissionRequiredEvent]!!.shouldResolve = true
        } else if (isGranted) {
            if (trackingEvents[locationPermissionRequiredEvent]!!.shouldResolve) {
                trackingEvents[locationPermissionGrantedEvent]!!.shouldResolve = true
            } else {
                trackingEvents[locationPermissionNotRequiredEvent]!!.shouldResolve = true
            }
        }

        return isGranted
    }

    fun hasFineLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Follows the same required, then enabled or not-required pattern as
     * checkLocationPermissionGranted, applied to the location service.
     */
    fun checkLocationServiceEnabled(): Boolean {
        val isEnabled = isLocationEnabled(getApplication())

        if (!isEnabled) {
            trackingEvents[locationServiceRequiredEvent]!!.shouldResolve = true
        } else if (isEnabled) {
            if (trackingEvents[locationServiceRequiredEvent]!!.shouldResolve) {
                trackingEvents[locationServiceEnabledEvent]!!.shouldResolve = true
            } else {
                trackingEvents[locationServiceNotRequiredEvent]!!.shouldResolve = true
            }
        }

        return isEnabled
    }

    fun isLocationEnabled(application: Application): Boolean {
        // Only the GPS provider counts, so network-only location still reports the service as
        // disabled.
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Follows the same required, then enabled or not-required pattern, applied to the Bluetooth
     * adapter state.
     */
    fun checkBluetoothEnabled(): Boolean {
        val isEnabled = isBluetoothEnabled(getApplication())

        if (!isEnabled) {
            trackingEvents[bluetoothEnablementRequiredEvent]!!.shouldResolve = true
        } else if (isEnabled) {
            if (trackingEvents[bluetoothEnablementRequiredEvent]!!.shouldResolve) {
                trackingEvents[bluetoothEnabledEvent]!!.shouldResolve = true
            } else {
                trackingEvents[bluetoothEnablementNotRequiredEvent]!!.shouldResolve = true
            }
        }

        return isEnabled
    }

    fun isBluetoothEnabled(application: Application): Boolean {
        val bluetoothManager = application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter
        return adapter.isEnabled
    }

    /**
     * Returns the flag persisted by markFineLocationDenied; nothing here clears it.
     */
    fun hasPreviouslyDeniedLocationPermission(): Boolean {
        return UserPreferences(getApplication()).getPreviouslyDeniedFineLocation()
    }

    /**
     * Returns the flag persisted by markBluetoothConnectDenied; nothing here clears it.
     */
    fun hasPreviouslyDeniedBluetoothConnect(): Boolean {
        return UserPreferences(getApplication()).getPreviouslyDeniedBluetoothConnect()
    }

    /**
     * hasAll is true only when both BLE and GPS features are present; a device with BLE but no GPS
     * fails the hardware step.
     */
    fun detectRequiredHardware(): HardwareState.RequiredHardware {
        val packageManager = getApplication<AlriZoApplication>().packageManager
        val hasCompass = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
        val hasGyroscope = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
        val hasBle = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        val hasLocation = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)

        // This could be generalized into a set when more requirements are introduced
        return HardwareState.RequiredHardware(hasBle && hasLocation, hasBle, hasLocation, hasCompass, hasGyroscope)
    }

    /**
     * The order matters because the chain stops at the first failing step and later check
     * functions are not called, so their tracking flags stay unset. For example, with location
     * permission denied, only the location-permission-required event is flagged on that pass.
     */
    fun resolveHardwareState() {
        if (!requiredHardware.hasAll) {
            markUnavailableHardware()
            hardwareStateData.value = requiredHardware
        } else if (!checkLocationPermissionGranted()) {
            userInteractionRequired = true
            hardwareStateData.value = HardwareState.LocationPermissionRequired
        // Requires Location
        } else if (!checkLocationServiceEnabled()) {
            userInteractionRequired = true
            hardwareStateData.value = HardwareState.LocationRequired
        // Requires Bluetooth permission
        } else if (!isBluetoothPermissionGranted()) {
            userInteractionRequired = true
            hardwareStateData.value = HardwareState.BluetoothPermissionRequired
        // Requires Bluetooth to be enabled
        } else if (!checkBluetoothEnabled()) {
            userInteractionRequired = true
            hardwareStateData.value = HardwareState.BluetoothRequired
        } else {
            hardwareStateData.value = HardwareState.Ready(userInteractionRequired)
            // Track early exit
            trackEarlyExitEvent(false)
        }
    }

    /**
     * Clears the rationale flag so a later denial is not treated as a final one, then points the
     * user to app settings through the options dialog.
     */
    fun requestLocationPermission() {
        awaitingLocationRationale = false
        showAppDialog(locationOptionsDialog)
    }

    /**
     * Rebinds the positive action on every call, so the dialog always invokes the latest caller's
     * callback with this permission and request code.
     */
    fun showLocationPermissionRational(permission: String, requestCode: Int, positive: (Array<String>, Int) -> Unit) {
        awaitingLocationRationale = true

        locationPermissionDialog.setPositiveButtonAction {
            positive.invoke(arrayOf(permission), requestCode)
        }

        showAppDialog(locationPermissionDialog)
    }

    /**
     * An empty permissions array is ignored. A grant re-runs the chain, and a denial after the
     * rationale is persisted and re-runs it, which emits LocationPermissionRequired again. Any
     * other denial posts the first permission so the observer can decide the next prompt.
     */
    fun onLocationPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissions.isEmpty()) {
            return
        }

        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    resolveHardwareState()
                }
                // Granted
                return
            }
        }

        if (awaitingLocationRationale) {
            markFineLocationDenied()
            resolveHardwareState()
        } else {
            // postValue delivers asynchronously on the main thread, so observers see the request
            // after this call returns.
            permissionRequestData.postValue(PermissionSet(requestCode, permissions[0]))
        }
    }

    /**
     * Persisted through UserPreferences so hasPreviouslyDeniedLocationPermission reports it in
     * later sessions.
     */
    fun markFineLocationDenied() {
        UserPreferences(getApplication()).setPreviouslyDeniedFineLocation(true)
    }

    /**
     * Toggles the adapter directly; the resulting change reaches this view model only when the
     * ACTION_STATE_CHANGED broadcast is passed to onBluetoothStateChange.
     */
    fun enableBluetooth() {
        (getApplication<AlriZoApplication>().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.enable()
    }

    fun disableBluetooth() {
        (getApplication<AlriZoApplication>().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.disable()
    }

    /**
     * Only the settled ON and OFF states re-run the chain; the transitional states and a missing
     * extra, which defaults to ERROR, are ignored.
     */
    fun onBluetoothStateChange(intent: Intent) {
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_ON -> resolveHardwareState()
                BluetoothAdapter.STATE_OFF -> {
                    resolveHardwareState()
                }
            }
        }
    }

    /**
     * Clears the rationale flag, then offers the settings route through the options dialog,
     * matching requestLocationPermission.
     */
    fun showBluetoothConnectSystemPermissionPrompt() {
        awaitingBluetoothRationale = false
        showAppDialog(bluetoothOptionsDialog)
    }

    /**
     * Like the location variant, this rebinds the positive action before each showing and sets the
     * flag that makes a later denial final.
     */
    fun showBluetoothPermissionRational(permission: String, requestCode: Int, positive: (Array<String>, Int) -> Unit) {
        awaitingBluetoothRationale = true

        bluetoothPermissionDialog.setPositiveButtonAction {
            positive.invoke(arrayOf(permission), requestCode)
        }

        showAppDialog(bluetoothPermissionDialog)
    }

    /**
     * Results for any other request code are dropped, so callers must request with these same
     * codes.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 96: fine location request, 100: Bluetooth connect request
        when (requestCode) {
            96 -> onLocationPermissionResult(requestCode, permissions, grantResults)
            100 -> onBluetoothPermissionResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Persisted through UserPreferences so hasPreviouslyDeniedBluetoothConnect reports it in later
     * sessions.
     */
    fun markBluetoothConnectDenied() {
        UserPreferences(getApplication()).setPreviouslyDeniedBluetoothConnect(true)
    }

    /**
     * Mirrors onLocationPermissionResult: only the first result decides, so with several
     * permissions requested, a later denial is not seen here.
     */
    fun onBluetoothPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissions.isEmpty()) {
            return
        }

        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    resolveHardwareState()
                }
                // Granted
                return
            }
        }

        if (awaitingBluetoothRationale) {
            markBluetoothConnectDenied()
            resolveHardwareState()
            return
        } else {
            permissionRequestData.postValue(PermissionSet(requestCode, permissions[0]))
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; the
     * intent is routed through onNewIntent marked as external.
     */
    fun callMayoHelp() {
        onNewIntent(AppIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:555–555–0100")), isExternalIntent = true))
    }

    /**
     * The package URI opens this app's own details page in system settings, where the user can
     * change its permissions.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + getApplication<AlriZoApplication>().packageName)
        onNewIntent(AppIntent(intent, isExternalIntent = true))
    }

    // Helper
    private fun showToast(message: String?) {
        // Centred vertically so the long-click progress and bypass messages appear mid-screen.
        val toast = Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.show()
    }
}
