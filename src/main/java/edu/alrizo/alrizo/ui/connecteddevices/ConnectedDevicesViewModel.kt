/*
 * Backs the connected devices screen. On construction it fetches connected-device content with a
 * GraphQL query and stores the payload on ConnectedDeviceManager. It then builds screen data from
 * the paired devices saved in preferences. ConnectedDeviceManager is the shared state between
 * steps: it holds the content payload, the paired lists and the selected peripheral id, which the
 * reading and disconnect paths set before they act. Every user action sends a tracking event with
 * the paired device count and types. Disconnecting asks for confirmation in a dialog, removes the
 * device from preferences and from the passive Bluetooth set, then rebuilds the list.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import com.belnovel.mobile.ble.PassiveBluetoothManager
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.model.graphql.ContentPath
import edu.alrizo.alrizo.data.model.graphql.GenericQuery
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.Disconnect
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.request.GraphQLRequest
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadInstructionActivity
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Handles the data of the connected devices screen. Loads the connected device content and lists the
 * paired peripherals, which the user can disconnect or take a reading from.
 */
@HiltViewModel
class ConnectedDevicesViewModel @Inject constructor(
    private val application: Application,
    val identityManager: IdentityManager,
    private val navigationManager: NavigationManager,
    private val trackingManager: TrackingManager,
    private val connectedDeviceManager: ConnectedDeviceManager
) : BasePatientViewModel(
    application,
    identityManager.identity,
    identityManager.patient,
) {
    /**
     * Stays public and mutable so tests can observe it. Only onProxySwitch writes to it.
     */
    @VisibleForTesting
    val _shouldPop = MutableLiveData<Boolean>()

    /**
     * Set to null when the content query fails, and posted as null when no content payload has
     * been stored.
     */
    private val _deviceData = MutableLiveData<YourDeviceScreenData?>()
    val deviceData: LiveData<YourDeviceScreenData?>
        get() = _deviceData

    /**
     * Loading starts at construction, so observers receive a loading state without needing a
     * separate trigger.
     */
    init {
        loadData()
        initAppBar()
    }

    /**
     * Posts the loading state before the coroutine starts, so progress shows while the query runs.
     */
    private fun loadData () {
        postLoadingStateLoading()
        launch {
            // With no identity, or no access token below, the coroutine ends without posting any
            // further state.
            val identity = identityManager.identity ?: return@launch
            identity.accessToken?.let { token ->
                val query = String.format(GenericQuery.Main.value, ContentPath.CONNECTED_DEVICE.path, true)
                when (val result = RepositoryProvider.graphQLRepository.postGenericQuery(token, GraphQLRequest(query))) {
                    is ResponseData.Success -> {
                        // Must be stored before loadPairedDevices, because that method reads
                        // connectedDeviceData to build the screen.
                        connectedDeviceManager.connectedDeviceData = result.value.jsonData.payload
                        loadPairedDevices()
                        postLoadingStateLoadingComplete()
                    }
                    is ResponseData.Failure -> {
                        // Clears any earlier screen data, so observers do not keep showing stale
                        // content next to the no-data state.
                        _deviceData.setValue(null)
                        postNoDataFound()
                    }
                }
            }
        }
    }

    @VisibleForTesting
    fun loadPairedDevices() {
        // Refreshes the manager's list from preferences first, because the pairedPeripheralList
        // getter maps that list.
        connectedDeviceManager.setPairedDeviceListFromPrefs()
        // Posts null when no content payload is present. Otherwise the screen gets the labels, the
        // content and a freshly built peripheral list.
        _deviceData.postValue(connectedDeviceManager.connectedDeviceData?.let { data ->
            YourDeviceScreenData(
                addDeviceLabelTop = VarArgResourceString(R.string.add_device_button_title_top, data.yourDevice.addDeviceLabel),
                yourDevice = data.yourDevice,
                list = this.pairedPeripheralList,
                onAddDevicesClicked = ConnectedDevicesViewModelLoadPairedDevicesClosure1x1(this)
            )
        })
    }

    @VisibleForTesting
    fun onAddDevicesClicked(isTopLink: Boolean) {
        // The same action is tracked with a different detail string depending on whether the top
        // link or the content-area link was used.
        val eventDtl = if (isTopLink) getTrackingString(R.string.engaged_add_device_link_top) else getTrackingString(R.string.engaged_add_device_link_content_area)
        trackPairingEvent(eventDtl)
        // Asks the screen to open the path "chooseDevice" through the launch-path stream inherited
        // from the base view model.
        _launchPath.postValue(SingleLiveEvent("chooseDevice"))
    }

    @VisibleForTesting
    fun onDisconnectClicked(device: PairedPeripheral) {
        // The count and device types are read before any change, so they describe the current
        // paired set.
        trackingManager.trackEvent(getTrackingString(R.string.screen_name_your_devices), mapOf(
            Pair("event", getTrackingString(R.string.device_connectivity)),
            Pair("event_type", getTrackingString(R.string.disconnecting_device_process)),
            Pair("event_detail", getTrackingString(R.string.engaged_disconnect_link)),
            Pair("device_connectivity_total_device_count", connectedDeviceManager.pairedDeviceCount.toString()),
            Pair("device_connectivity_devices", connectedDeviceManager.typeOfDevices),
            Pair("device_connectivity_device_type", device.peripheralType.lowercase()),
            Pair("device_connectivity_device_brand_model", "${device.manufacturer.lowercase()} ${device.model.lowercase()}")
        ))
        // Records the chosen device on the shared manager before the confirmation dialog appears.
        connectedDeviceManager.peripheralId = device.deviceId
        showAppDialog(buildDisconnectDialog(device))
    }

    @VisibleForTesting
    fun onProxySwitch() {
        // Only a FeatureNavigationKey is checked. For any other key, _shouldPop keeps its previous
        // value.
        val key = navigationManager.navigationKey
        if (key is FeatureNavigationKey) {
            // True when the proxy and patient differ, for example proxyId 7 with patientId 3. It
            // is false when both ids are equal.
            _shouldPop.value = key.proxyId != key.patientId
        }
    }

    @VisibleForTesting
    fun onTakeReadingClicked(device: PairedPeripheral) {
        trackingManager.trackEvent(getTrackingString(R.string.screen_name_your_devices), mapOf(
            Pair("event", getTrackingString(R.string.device_connectivity)),
            Pair("event_type", getTrackingString(R.string.reading_flow_take_a_reading_process)),
            Pair("event_detail", getTrackingString(R.string.reading_flow_take_a_reading_instructions_continue)),
            Pair("device_connectivity_total_device_count", connectedDeviceManager.pairedDeviceCount.toString()),
            Pair("device_connectivity_devices", connectedDeviceManager.typeOfDevices),
            Pair("device_connectivity_device_type", device.peripheralType.lowercase()),
            Pair("device_connectivity_device_brand_model", "${device.manufacturer.lowercase()} ${device.model.lowercase()}")
        ))
        // Stores the chosen device id on the shared manager before ReadInstructionActivity is
        // launched.
        connectedDeviceManager.peripheralId = device.deviceId
        launchActivityIntent(ReadInstructionActivity::class.java)
    }

    /**
     * Returns null when the content has no disconnect section. In that case no dialog is built and
     * no display event is tracked.
     */
    private fun buildDisconnectDialog(peripheral: PairedPeripheral): AppAlertDialog? {
        connectedDeviceManager.connectedDeviceData?.disconnect?.let { data ->
            trackingManager.trackEvent(getTrackingString(R.string.screen_name_your_devices), mapOf(
                Pair("event", getTrackingString(R.string.app_alert_dialog)),
                Pair("event_type", "${data.alertTitle.lowercase()} ${getTrackingString(R.string.event_type_displayed)}"),
                Pair("event_detail", data.alertMsg.lowercase()),
                Pair("device_connectivity_total_device_count", connectedDeviceManager.pairedDeviceCount.toString()),
                Pair("device_connectivity_devices", connectedDeviceManager.typeOfDevices),
                Pair("device_connectivity_device_type", peripheral.peripheralType.lowercase()),
                Pair("device_connectivity_device_brand_model", "${peripheral.manufacturer.lowercase()} ${peripheral.model.lowercase()}")
            ))
            // Yes runs the disconnect and its tracking. No only tracks the refusal and changes
            // nothing.
            return AppAlertDialog(true)
                .setTitle(data.alertTitle)
                .setMessage(data.alertMsg)
                .setPositiveButton(R.string.yes) {
                    disconnectPeripheral(peripheral, data)
                }
                .setNegativeButton(R.string.no) {
                    trackingManager.trackEvent(getTrackingString(R.string.screen_name_your_devices), mapOf(
                        Pair("event", getTrackingString(R.string.app_alert_dialog)),
                        Pair("event_type", "${data.alertTitle.lowercase()} ${getTrackingString(R.string.button_no)}"),
                        Pair("event_detail", data.alertMsg.lowercase()),
                        Pair("device_connectivity_total_device_count", connectedDeviceManager.pairedDeviceCount.toString()),
                        Pair("device_connectivity_devices", connectedDeviceManager.typeOfDevices),
                        Pair("device_connectivity_device_type", peripheral.peripheralType.lowercase()),
                        Pair("device_connectivity_device_brand_model", "${peripheral.manufacturer.lowercase()} ${peripheral.model.lowercase()}")
                    ))
                }
        }
        // Reached when connectedDeviceData or its disconnect section is null.
        return null
    }

    /**
     * Because this is a getter, every access maps the preference list again into new
     * PairedPeripheral objects with new callbacks.
     */
    private val pairedPeripheralList: List<PairedPeripheral>
        get() {
            // Each row carries closure objects created with this view model for its disconnect and
            // take-reading actions.
            val peripheralList = connectedDeviceManager.pairedDeviceListFromPrefs.map { device ->
                PairedPeripheral(
                    deviceId = device.peripheralID,
                    peripheralType = device.peripheralType,
                    manufacturer = device.manufacturer,
                    model = device.model,
                    imageUrl = device.imageUrl,
                    disconnectLabel = VarArgResourceString(R.string.your_device_disconnect),
                    takeReadingLabel = VarArgResourceString(R.string.your_device_take_reading),
                    onDisconnectClicked = ConnectedDevicesViewModelGetPairPeripheralListPairedListClosure1x1(this),
                    onTakeReadingClicked = ConnectedDevicesViewModelGetPairPeripheralListPairedListClosure1x2(this)
                )
            }
            // Copy the last reading details from the stored paired devices onto each peripheral
            peripheralList.forEach { peripheral ->
                connectedDeviceManager.pairedDeviceList.pairedDevices.filter { device ->
                    device.id == peripheral.deviceId
                }.forEach { attachedDevice ->
                    peripheral.hasLastReading = attachedDevice.hasReading
                    // Devices are matched by id. If several stored devices share an id, the last
                    // match wins. A peripheral with no match keeps its default reading fields.
                    peripheral.lastReading = attachedDevice.lastReading
                    peripheral.readingDate = attachedDevice.readingDate
                }
            }
            return peripheralList
        }

    private fun disconnectPeripheral(peripheral: PairedPeripheral, disconnect: Disconnect) {
        // Tracked before removal, so the count still includes the device that is being
        // disconnected.
        trackingManager.trackEvent(getTrackingString(R.string.screen_name_your_devices), mapOf(
            Pair("event", getTrackingString(R.string.app_alert_dialog)),
            Pair("event_type", "${disconnect.alertTitle.lowercase()} ${getTrackingString(R.string.button_yes)}"),
            Pair("event_detail", disconnect.alertMsg.lowercase()),
            Pair("device_connectivity_total_device_count", connectedDeviceManager.pairedDeviceCount.toString()),
            Pair("device_connectivity_devices", connectedDeviceManager.typeOfDevices),
            Pair("device_connectivity_device_type", peripheral.peripheralType.lowercase()),
            Pair("device_connectivity_device_brand_model", "${peripheral.manufacturer.lowercase()} ${peripheral.model.lowercase()}")
        ))
        // Builds the remaining set from preferences before removal by leaving out the matching id.
        // For example, stored ids A, B and C with B disconnected give the set {A, C}.
        val passivePeripherals = connectedDeviceManager.pairedDeviceListFromPrefs.filterNot {
            it.getPeripheralID() == peripheral.deviceId
        }.toSet()
        postLoadingStateLoading()
        // Removes the device from persisted preferences. The identity manager is passed along to
        // that call.
        connectedDeviceManager.removePairedPeripheralFromPrefsById(peripheral.deviceId, identityManager)
        // Replaces the passive Bluetooth manager's peripheral set with the remaining devices, so
        // it matches what is left in preferences.
        PassiveBluetoothManager.getInstance(application.applicationContext).passivePeripherals = passivePeripherals
        // Rebuilds the screen from preferences after the removal, so the disconnected row
        // disappears.
        loadPairedDevices()
        postLoadingStateLoadingComplete()
    }

    /**
     * Pairing events carry only the count and the device types, because no specific device has
     * been chosen yet.
     */
    private fun trackPairingEvent(eventDtl: String) {
        trackingManager.trackEvent(getTrackingString(R.string.screen_name_your_devices), mapOf(
            Pair("event", getTrackingString(R.string.device_connectivity)),
            Pair("event_type", getTrackingString(R.string.device_connectivity_pairing_process)),
            Pair("event_detail", eventDtl),
            Pair("device_connectivity_total_device_count", connectedDeviceManager.pairedDeviceCount.toString()),
            Pair("device_connectivity_devices", connectedDeviceManager.typeOfDevices)
        ))
    }
}
