/*
 * Drives the screen where a patient picks a measuring device to connect, and turns that choice
 * into navigation, permission requests or a settings dialog. The screen reads its content from
 * chooseDeviceData, which wraps the grouped, sorted device list and passes four of this class's
 * methods back as callbacks. Navigation and permission requests go out through LiveData that the
 * UI observes. Every user action is also sent as an analytics event through trackPairingEvent.
 * selectedDevice is set by onContinueClicked and later read by the dialog buttons and the INR
 * return path, so onContinueClicked must run before any of them.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.SubNavigation
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.connecteddevices.PairedDevice
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRActivity
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.UserPreferences
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject

/**
 * Builds no state of its own beyond the dialog and the last chosen device; the device list and
 * paired-device data are fetched again from ConnectedDeviceManager on every access.
 */
@RequiresApi(Build.VERSION_CODES.Q)
@HiltViewModel
class ChooseDeviceViewModel @Inject constructor(
    private val application: Application,
    private val identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val connectedDeviceManager: ConnectedDeviceManager,
    private val belnovelManager: BelnovelManager,
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    /**
     * Each navigation target is wrapped in a new SingleLiveEvent; the value is null only when
     * navigateToPairingFromINR finds no selected item.
     */
    private val navigateToData = MutableLiveData<SingleLiveEvent<ConnectedCareNavPath?>>()
    /**
     * Only ever set to an event holding true, by emitPermissionRequest, when the Bluetooth
     * permissions are not all granted.
     */
    private val permissionsGrantedData = MutableLiveData<SingleLiveEvent<Boolean?>>()
    /**
     * Read-only views of the two private MutableLiveData fields, so only this class can post
     * navigation or permission events.
     */
    val navigateTo: LiveData<SingleLiveEvent<ConnectedCareNavPath?>> get() = navigateToData
    val permissionsGranted: LiveData<SingleLiveEvent<Boolean?>> get() = permissionsGrantedData

    /**
     * lateinit: negativeButtonClick, launchSettings and navigateToPairingFromINR throw if they run
     * before onContinueClicked has assigned it.
     */
    @VisibleForTesting
    lateinit var selectedDevice: ChooseDeviceData

    /**
     * Null when the manager has no bluetoothAndLocation data; assigned once in the init block.
     */
    private val blePermissionDialog: AppAlertDialog?

    fun belnovelLinkText(): String? = connectedDeviceManager.getConnectedDeviceData()?.belnovel?.hyperlinkText

    /**
     * Sends one event describing a followed FAQ link; called from onFaqClicked before navigating.
     */
    fun trackEngagement() {
        trackPairingEvent(
            getTrackingString(R.string.choose_device_engagement),
            getTrackingString(R.string.choose_device_followed_link),
            getTrackingString(R.string.choose_device_frequently_asked_questions)
        )
    }


    /**
     * Requires every listed permission, not just one of them. From Android S on, it checks
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
     */
    @VisibleForTesting
    fun hasBLEPermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        application,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Below Android S, it checks four permissions: BLUETOOTH, BLUETOOTH_ADMIN, fine
            // location and background location.
            ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.BLUETOOTH
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        application,
                        Manifest.permission.BLUETOOTH_ADMIN
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        application,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        application,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Negative-button callback of blePermissionDialog. It only records the refusal and changes no
     * state. Nothing is tracked when bluetoothAndLocation data is missing.
     */
    @VisibleForTesting
    fun negativeButtonClick() {
        // The event type is the dialog title with the "do not allow" tracking string appended
        // directly to it.
        connectedDeviceManager.getConnectedDeviceData()?.bluetoothAndLocation?.let { data ->
            trackPairingEvent(
                getTrackingString(R.string.choose_device_permission_alert_event),
                data.let { (data.bluetoothPermissionTitle) }
                    .plus(getTrackingString(R.string.choose_device_permission_alert_event_type_button_do_not_allow)),
                data.bluetoothPermissionMsg,
                selectedDevice.selectedItem?.peripheralType?.lowercase(),
                selectedDevice.selectedItem
            )
        }
    }

    /**
     * Entry point for the Continue button. It remembers the device, tracks the tap, then picks one
     * of three paths: go on to the device, show the settings dialog, or ask for permissions.
     */
    @VisibleForTesting
    fun onContinueClicked(deviceData: ChooseDeviceData) {
        // Stored before anything else so that later dialog callbacks and navigateToPairingFromINR
        // can read the chosen item.
        selectedDevice = deviceData
        trackPairingEvent(
            getTrackingString(R.string.device_connectivity),
            getTrackingString(R.string.device_connectivity_pairing_process),
            getTrackingString(R.string.choose_device_selected_device_model_continue_button),
            deviceData.selectedItem?.peripheralType?.lowercase(),
            deviceData.selectedItem
        )
        // When permissions are granted and an item is selected, the peripheral id is handed to the
        // manager before any navigation happens. With permissions granted but no selected item,
        // nothing happens.
        if (hasBLEPermissions()) deviceData.selectedItem?.let { peripheral ->
            connectedDeviceManager.setPeripheralId(peripheral.peripheralID)
            // If the peripheral requires pairing send to pairing activity otherwise
            // send to reading activity.
            if (peripheral.requiresPairing) {
                // INR uses its own pairing flow
                if (deviceData.selectedItem?.peripheralType?.contains("INR") == true) {
                    // The match is a case-sensitive check of peripheralType for "INR". Such
                    // devices leave this flow for INRActivity; on return, navigateToPairingFromINR
                    // continues to the Pair path.
                    launchActivityIntent(INRActivity::class.java, requestCode = 130)
                } else {
                    // Other devices that need pairing go to the Pair path with no encryption key.
                    navigateToData.value = SingleLiveEvent(
                        ConnectedCareNavPath.Pair(
                            peripheralID = peripheral.peripheralID
                        )
                    )
                }
            } else {
                // A device without a pairing step is recorded as paired right away, so that the
                // next deviceData build marks it as previously paired. Only then is Read emitted.
                connectedDeviceManager.storePairedPeripheralInPrefs(
                    peripheral.peripheralID,
                    identityManager
                )
                // Emitted only after the preference write, so the read screen sees the device as
                // paired.
                navigateToData.value = SingleLiveEvent(
                    ConnectedCareNavPath.Read(peripheral.peripheralID)
                )
            }
        }
        else if (UserPreferences(getApplication<Application>()).getNearByDeviceDenialCount() > 1) {
            // Records that the dialog was shown, using the title with the "displayed" string
            // appended. The dialog is still shown even when this data is absent.
            connectedDeviceManager.getConnectedDeviceData()?.bluetoothAndLocation?.let { data ->
                trackPairingEvent(
                    getTrackingString(R.string.choose_device_permission_alert_event),
                    data.let { (data.bluetoothPermissionTitle) }
                        .plus(getTrackingString(R.string.choose_device_permission_alert_event_type_displayed)),
                    data.bluetoothPermissionMsg,
                    deviceData.selectedItem?.peripheralType?.lowercase(),
                    deviceData.selectedItem
                )
            }
            showAppDialog(blePermissionDialog)
        } else
            emitPermissionRequest()
    }

    /**
     * Called from init and as the fallback in onContinueClicked. It emits nothing when every
     * permission is already granted.
     */
    fun emitPermissionRequest() {
        if (hasBLEPermissions().not()) {
            permissionsGrantedData.value = SingleLiveEvent(true)
        }
    }

    /**
     * Accordion open/close callback. The event detail follows isExpanded, and the device type is
     * the section title in lower case.
     */
    fun trackExpandedChange(data: ChooseDeviceData) {
        val eventString =
            if (data.isExpanded) getTrackingString(R.string.choose_device_opened_device_type_options)
            else getTrackingString(R.string.choose_device_closed_device_type_options)

        trackPairingEvent(
            getTrackingString(R.string.device_connectivity),
            getTrackingString(R.string.device_connectivity_pairing_process),
            eventString,
            deviceType = data.title.lowercase()
        )
    }

    /**
     * Selection callback. It restyles both the newly selected and the previously selected
     * peripheral in place and sends one event for each. Either item may be null, and then its part
     * is skipped.
     */
    fun trackSelectionChange(data: ChooseDeviceData) {
        data.selectedItem?.let {
            it.borderColor = Color(0xFF0057B8)

            trackPairingEvent(
                getTrackingString(R.string.device_connectivity),
                getTrackingString(R.string.device_connectivity_pairing_process),
                getTrackingString(R.string.choose_device_selected_device_model),
                deviceType = it.peripheralType.lowercase(),
                peripheral = it
            )
        }

        data.deSelectedItem?.let {
            it.borderColor = Color(0xFF949494)

            trackPairingEvent(
                getTrackingString(R.string.device_connectivity),
                getTrackingString(R.string.device_connectivity_pairing_process),
                getTrackingString(R.string.choose_device_deselected_device_model),
                deviceType = it.peripheralType.lowercase(),
                peripheral = it
            )
        }
    }


    /**
     * Tracks before navigating, so the engagement event is sent even if the FAQ screen never
     * opens.
     */
    fun onFaqClicked() {
        trackEngagement()
        navigateToData.value = SingleLiveEvent(ConnectedCareNavPath.FAQ)
    }

    // region static data
    companion object {
        /**
         * Fixed sample content for previews and tests, built only from the constant sections below
         * and not from the manager.
         */
        val mockDataObject: ChooseDeviceData
            get() = mockChooseDeviceData

        /**
         * Three sample sections, each with one peripheral. The section order comes from sequenceId
         * 1 to 3.
         */
        private val accordionSections: List<AccordionSectionItem> = listOf(
            AccordionSectionItem(
                SubNavigation(
                    type = "Blood pressure monitor",
                    icon = "",
                    isAuthorized = true,
                    isExternal = false,
                    path = "peripherals",
                    sequenceId = 1,
                    displayTitle = "Blood Pressure Monitor",
                    typename = "NavigationElement"
                ),
                listOf(
                    Peripheral(2, "Blood Pressure Monitor", "UA-651BLE", "A&D", null, true, false)
                ),
                1,
                false
            ),
            AccordionSectionItem(
                SubNavigation(
                    type = "Glucose meter",
                    icon = "",
                    isAuthorized = true,
                    isExternal = false,
                    path = "peripherals",
                    sequenceId = 2,
                    displayTitle = "Glucose Meter",
                    typename = "NavigationElement"
                ),
                listOf(
                    Peripheral(29, "Glucose Meter", "Accu-Chek Guide", "Roche", null, true, true)
                ),
                2,
                true
            ),
            AccordionSectionItem(
                SubNavigation(
                    type = "INR meter",
                    icon = "",
                    isAuthorized = true,
                    isExternal = false,
                    path = "peripherals",
                    sequenceId = 3,
                    displayTitle = "INR Meter",
                    typename = "NavigationElement"
                ),
                listOf(
                    Peripheral(51, "INR Meter", "CoaguChek", "Roche", null, true, true)
                ),
                3,
                true
            )
        )

        /**
         * Same shape as chooseDeviceData but with empty no-op callbacks and a fixed FAQ link text.
         */
        private val mockChooseDeviceData = ChooseDeviceData(
            false,
            "",
            null,
            null,
            VarArgResourceString(R.string.choose_device_screen_title),
            VarArgResourceString(R.string.choose_device_screen_description),
            accordionSections,
            "Frequently asked questions",
            {},
            {},
            {},
            {}
        )
    }

    /**
     * Rebuilt from the manager on every read. It makes one collapsed section per map entry, in the
     * map's iteration order, with the section's sequenceId taken from its SubNavigation.
     */
    @get:VisibleForTesting
    val deviceData: List<AccordionSectionItem>
        get() {
            // The local list hides the companion's accordionSections of the same name; only the
            // local one is filled here.
            val accordionSections = arrayListOf<AccordionSectionItem>()
            // Each entry's peripherals are sorted with the nested comparator built from the three
            // classes below, then flagged against the current paired-device list.
            connectedDeviceManager.getDeviceList().forEach { item: Map.Entry<SubNavigation, List<Peripheral>> ->
                accordionSections.add(
                    AccordionSectionItem(
                        item.key,
                        updatePreviouslyPairedData(
                            item.value.sortedWith(
                                ChooseDeviceViewModelGetDeviceDataLambdaInlinedThenByClosure5x2(
                                    ChooseDeviceViewModelGetDeviceDataLambdaInlinedThenByClosure5x1(
                                        ChooseDeviceViewModelGetDeviceDataLambdaInlinedCompareByClosure5x1()
                                    )
                                )
                            ),
                            connectedDeviceManager.getPairedDeviceList().pairedDevices
                        ),
                        item.key.sequenceId,
                        false
                    )
                )
            }
            // An empty device map from the manager gives an empty list.
            return accordionSections
        }

    /**
     * Changes the given Peripheral objects themselves and returns them in the same order, so the
     * caller's list sees the new flags too.
     */
    @VisibleForTesting
    fun updatePreviouslyPairedData(
        peripherals: List<Peripheral>,
        pairedDevices: List<PairedDevice>
    ): List<Peripheral> {
        // map is used for its side effects here; each element is returned unchanged as an object.
        val mappedList = peripherals.map {
            // Matches only on id. For example, with paired ids [29], peripheral 29 is flagged and
            // peripheral 2 is not.
            it.previouslyPaired = pairedDevices.any { device ->
                device.id == it.peripheralID
            }
            // Styling is only applied, never cleared. A peripheral that is not paired keeps
            // whatever colors and strip text it already had.
            if (it.previouslyPaired) {
                it.borderColor = Color(0xFFEBEBEB)
                it.textColor = Color(0xFF686868)
                it.stripText = VarArgResourceString(R.string.strip_text_currently_paired)
            }
            it
        }
        return mappedList
    }

    /**
     * Builds a new object on every read, so each access fetches the device list and link text
     * again. A missing link text becomes an empty string.
     */
    val chooseDeviceData: ChooseDeviceData
        get() = ChooseDeviceData(
            false,
            "",
            null,
            null,
            VarArgResourceString(R.string.choose_device_screen_title),
            VarArgResourceString(R.string.choose_device_screen_description),
            deviceData,
            belnovelLinkText() ?: "",
            this::onFaqClicked,
            this::trackExpandedChange,
            this::onContinueClicked,
            this::trackSelectionChange
        )

    //region -> Tracking methods
    fun trackPairingEvent(
        event: String,
        eventType: String,
        eventDetail: String,
        deviceType: String? = null,
        peripheral: Peripheral? = null
    ) {
        // Every event carries the paired-device count and device types as read from the manager at
        // call time. The count is sent as text.
        val dataMap: MutableMap<String, String> = mutableMapOf(
            "event" to event,
            "event_type" to eventType,
            "event_detail" to eventDetail,
            "device_connectivity_total_device_count" to connectedDeviceManager.getPairedDeviceCount()
                .toString(),
            "device_connectivity_devices" to connectedDeviceManager.getTypeOfDevices(),
        )
        // The key is added only when a type is given; null leaves it out rather than sending an
        // empty value.
        deviceType?.let { typeValue ->
            dataMap["device_connectivity_device_type"] = typeValue
        }
        // Brand and model are joined with one space. With the sample glucose meter this gives
        // "Roche Accu-Chek Guide".
        peripheral?.let { _ ->
            dataMap["device_connectivity_device_brand_model"] =
                peripheral.manufacturer + " " + peripheral.model
        }
        // All events from this class go under the same screen-name string.
        trackingManager.trackEvent(
            getTrackingString(R.string.screen_name_choose_device_to_pair),
            dataMap
        )
    }
    //endregion

    //region -> Permission rejection handling
    fun launchSettings() {
        // Positive-button callback of blePermissionDialog. Here the event type puts a leading
        // space before the title, then appends the "ok" string.
        connectedDeviceManager.getConnectedDeviceData()?.bluetoothAndLocation?.let { data ->
            trackPairingEvent(
                getTrackingString(R.string.choose_device_permission_alert_event),
                (" " + data.bluetoothPermissionTitle)
                    .plus(getTrackingString(R.string.choose_device_permission_alert_event_type_button_ok)),
                data.bluetoothPermissionMsg,
                selectedDevice.selectedItem?.peripheralType?.lowercase(),
                selectedDevice.selectedItem
            )
        }
        // Opens this app's own system details page, where the user can grant the permissions by
        // hand.
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" scheme followed by the application's package name selects which app's
        // page opens.
        settingsIntent.data = Uri.parse("package:" + getApplication<AlriZoApplication>().packageName)
        // Marked external and leaves the current activity open, so the user can come back to this
        // screen.
        onNewIntent(AppIntent(settingsIntent, shouldFinishCurrentActivity = false, isExternalIntent = true))
    }

    /**
     * Takes the grant results of the permission request. Only the first entry is checked, and an
     * empty array counts as a denial.
     */
    fun resolveBLEPermissionResult(grantedResult: IntArray) {
        // Each denial raises the stored count by one, for example from 1 to 2. That value then
        // makes onContinueClicked show the dialog instead of asking again.
        if (grantedResult.isEmpty() || grantedResult[0] != PackageManager.PERMISSION_GRANTED) {
            // Read and write use two separate UserPreferences instances on the application
            // context.
            val denialCount = UserPreferences(getApplication<Application>()).getNearByDeviceDenialCount()
            UserPreferences(getApplication<Application>()).setNearByDeviceDenialCount(denialCount + 1)
        }
    }

    /**
     * Runs after the property initializers above, so the manager and application are available
     * here.
     */
    init {
        // Both branches set the same buttons. From Android S on, the dialog uses the Bluetooth
        // title and message; below S, it uses the location ones, matching the permission sets in
        // hasBLEPermissions.
        blePermissionDialog =
            connectedDeviceManager.getConnectedDeviceData()?.bluetoothAndLocation?.let { data ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    AppAlertDialog(showing = true)
                        .setTitle(data.bluetoothPermissionTitle)
                        .setMessage(data.bluetoothPermissionMsg)
                        .setPositiveButton(R.string.permission_yes_allow, this::launchSettings)
                        .setNegativeButton(R.string.permission_no_don_t_allow, this::negativeButtonClick)
                else
                    AppAlertDialog(showing = true)
                        .setTitle(data.locationPermissionTitle)
                        .setMessage(data.locationPermissionMsg)
                        .setPositiveButton(R.string.permission_yes_allow, this::launchSettings)
                        .setNegativeButton(R.string.permission_no_don_t_allow, this::negativeButtonClick)
            }
        // Asks for the missing permissions as soon as the ViewModel is created, before any device
        // is chosen.
        emitPermissionRequest()
    }
    //endregion

    //region INR Specific
    fun navigateToPairingFromINR(encryptionKey: String?) {
        // Continues the pairing flow after INRActivity returns. With no selected item, the
        // navigation value is set to null and no key is stored.
        navigateToData.value = selectedDevice.selectedItem?.let { deviceItem ->
            encryptionKey?.let { connectedDeviceManager.setINREncryptionKey(it) }
            // The key is stored in the manager and also carried in the Pair target; a null key is
            // passed through without being stored.
            SingleLiveEvent(ConnectedCareNavPath.Pair(deviceItem.peripheralID, encryptionKey))
        }
    }
    //endregion

    sealed class ConnectedCareNavPath {
        /**
         * The three destinations this screen can request: FAQ, Pair (with an optional key) and
         * Read.
         */
        object FAQ : ConnectedCareNavPath()

        /**
         * The encryption key is set only on the INR return path.
         */
        data class Pair(
            val peripheralID: Int,
            val encryptionKey: String? = null
        ) : ConnectedCareNavPath()

        /**
         * Used for devices that do not need a pairing step.
         */
        data class Read(val peripheralID: Int) : ConnectedCareNavPath()
    }
}
