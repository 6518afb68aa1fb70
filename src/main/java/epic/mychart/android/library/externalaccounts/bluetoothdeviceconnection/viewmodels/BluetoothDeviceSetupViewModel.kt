/*
 * Runs the Bluetooth device linking part of onboarding. It collects BLE scan results, tracks the
 * chosen device, connects to it, records its advertised name and health-sensor specializations,
 * and links it to the account through FlowsheetSyncManager. The UI observes scanningState,
 * hasSelectedDeviceState and the Compose-observable scanResults list. The hosting code supplies
 * callbacks for scanning, alerts, data loading and completion. onGattConnected acts only while
 * currentStep is BLE_SCANNING, and linkSelectedDevice needs both a selected device and device info
 * held by BluetoothDeviceManager. onboardingSteps must be non-empty, since construction reads its
 * first element.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.le.ScanResult
import android.content.Context

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSpecializationBase
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothServiceType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.name
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountActionListener
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountLoadListener
import epic.mychart.android.library.externalaccounts.shared.interfaces.LinkOperationCallback
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BluetoothDeviceSetupViewModel(
    val onboardingSteps: ArrayList<OnboardingStep>,
    val didLoadData: () -> Unit,
    val dismissWorkflow: () -> Unit,
    private val startScan: () -> Unit,
    private val stopScan: () -> Unit,
    val onDeviceLinked: (BluetoothDevice?) -> Unit,
    val showErrorAlert: (errorMessage: Int) -> Unit,
    private val showExistingLinkAlert: () -> Unit
) : ViewModel() {
    private val context: Context = MyChartManager.applicationContext
    /**
     * Every use goes through ?., so without this component the button and loading-indicator
     * updates are skipped.
     */
    private val onboardingApi: IOnboardingComponentAPI? =
        ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)

    /**
     * Set only after a successful link; getDeviceDisplayName prefers it over the scan result's
     * name.
     */
    private var deviceName: String = ""
    var selectedDevice: BluetoothDevice? = null
        private set
    /**
     * Blocks overlapping link requests. Only the error path clears it, so after a success further
     * calls return early.
     */
    private var isLinking = false

    private val scanningFlow = MutableStateFlow(false)
    val scanningState: StateFlow<Boolean> = scanningFlow.asStateFlow()

    private val hasSelectedDeviceFlow = MutableStateFlow(false)
    val hasSelectedDeviceState: StateFlow<Boolean> = hasSelectedDeviceFlow.asStateFlow()

    /**
     * Holds at most one entry per device address, replaced by the newest result for that address.
     */
    val scanResults = mutableStateListOf<ScanResult>()
    /**
     * Addresses passed to ignoreDevice; scan results from them are dropped from then on, and
     * nothing shown here clears this list.
     */
    private val seenAddresses = arrayListOf<String>()

    private var currentStep: OnboardingStep = onboardingSteps[0]

    /**
     * After a fetch it rereads the registry; if the registry still holds no info, nothing further
     * happens.
     */
    private val dataLoadListener: ExternalAccountLoadListener = object : ExternalAccountLoadListener {
        override fun onError(response: ServiceResponse) =
            showErrorAlert(R.string.wp_generic_data_cannot_be_loaded_message)

        override fun onLoaded() {
            ExternalAccountRegistry.getInfo(FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)
                ?.let { onAccountInfoLoaded(it) }
        }
    }

    private fun updateSelectedDevice(device: BluetoothDevice?) {
        selectedDevice = device
        hasSelectedDeviceFlow.value = device != null
    }

    fun ignoreDevice(device: BluetoothDevice) {
        seenAddresses.add(device.address)
        // An ignored device that is not selected keeps its existing scanResults entry; only a
        // selected one is removed, through resetSelection.
        if (selectedDevice == device) {
            resetSelection()
        }
    }

    fun onScanResult(result: ScanResult) {
        val address = result.device.address

        if (address in seenAddresses) return
        // Devices already stored in the linked organization map are not offered again.
        if (LinkedOrganizationStorage.getMap()?.hasDeviceWithAddress(address) == true) return

        // Replacing in place keeps the device's position in the list stable as new advertisements
        // arrive.
        val index = scanResults.indexOfFirst { it.device.address == address }
        if (index == -1) {
            scanResults.add(result)
        } else {
            scanResults[index] = result
        }
    }

    fun onGattConnected(gatt: BluetoothGatt) {
        if (currentStep == OnboardingStep.BLE_SCANNING) {
            val scanResultRecord = scanResults.firstOrNull { it.device == selectedDevice }?.scanRecord
            // The advertised name from the selected device's latest scan record is used first,
            // falling back to getDeviceDisplayName.
            BluetoothDeviceManager.setDeviceName(gatt.device, StringUtils.unwrap(scanResultRecord?.deviceName) ?: getDeviceDisplayName())

            if (scanResultRecord != null) {
                // Specializations come from the generic health sensor service data; without that
                // data none are recorded.
                val serviceDataBytes = scanResultRecord.serviceData[BluetoothServiceType.GENERIC_HEALTH_SENSOR.parcelUuid]
                if (serviceDataBytes != null) {
                    val reader = ByteBufferReader(serviceDataBytes.toUByteArray())
                    // The first byte holds the number of specializations that follow
                    val deviceSpecializationsCount = reader.readByte().toInt()

                    val deviceSpecializations = mutableListOf<DeviceSpecializationBase>()
                    // resolve may return null, so the list can be shorter than the count: for
                    // example, a count of 3 with one unresolved entry stores 2.
                    for (i in 0..<deviceSpecializationsCount) {
                        DeviceSpecializationBase.resolve(reader)?.also { deviceSpecializations.add(it) }
                    }
                    BluetoothDeviceManager.setSpecializations(gatt.device, deviceSpecializations)
                }
            }
        }
    }

    fun advanceStep() {
        val stepIndex = onboardingSteps.indexOf(currentStep)
        // The step stays put on the last step or when currentStep is not in the list; with 3 steps
        // at index 2 nothing changes.
        if (stepIndex == -1 || stepIndex == onboardingSteps.size - 1) {
            return
        }
        currentStep = onboardingSteps[stepIndex + 1]
    }

    fun onDeviceSelected(device: BluetoothDevice) {
        // The positive button is enabled only when nothing was selected before, not when switching
        // between devices.
        if (selectedDevice == null) {
            onboardingApi?.enablePositiveButton(context)
        }

        updateSelectedDevice(device)
    }

    fun connectSelectedDevice(context: Context) {
        val device = selectedDevice ?: return

        // Scanning stops before the connection attempt, and the loading indicator is shown while
        // it runs.
        stopScanning()
        onboardingApi?.showOnboardingLoadingIndicator(context)
        BluetoothDeviceManager.connect(device, context)
    }

    fun startScanning() {
        // Both guards make start and stop idempotent, so the host callbacks fire only when the
        // scanning state actually changes.
        if (scanningFlow.value) return
        startScan()
        scanningFlow.value = true
    }

    fun stopScanning() {
        if (!scanningFlow.value) return
        stopScan()
        scanningFlow.value = false
    }

    fun resetSelection() {
        onboardingApi?.hideOnboardingLoadingIndicator(context)

        // Drops the rejected device's result, hides the loading indicator and disables the
        // positive button, then resumes scanning so fresh results can appear.
        scanResults.removeAll { it.device == selectedDevice }
        updateSelectedDevice(null)
        onboardingApi?.disablePositiveButton(context)

        startScanning()
    }

    fun linkSelectedDevice() {
        if (isLinking) return

        val selectedDevice = selectedDevice ?: return
        // Linking needs the info BluetoothDeviceManager holds for the device; without it the call
        // returns and isLinking stays false.
        val linkedDevice = BluetoothDeviceManager.getDeviceInfo(selectedDevice) ?: return

        isLinking = true
        FlowsheetSyncManager.linkDevice(
            context,
            linkedDevice,
            object : LinkOperationCallback {
                override fun onSucceeded(linkId: String) {
                    deviceName = linkedDevice.name
                    onDeviceLinked(selectedDevice)
                }

                // On failure the host is told with null, the device is disconnected, and isLinking
                // is cleared so a retry can start after the selection resets.
                override fun onError(error: ServiceResponse) {
                    onDeviceLinked(null)
                    BluetoothDeviceManager.disconnect(selectedDevice)
                    isLinking = false
                    resetSelection()
                }
            }
        )
    }

    fun checkExistingLink() {
        ExternalAccountRegistry.getInfo(FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)?.also {
            onAccountInfoLoaded(it)
        } ?: run {
            // Cached registry info is used when present; otherwise the fetch uses the link id for
            // the current organization and patient, or an empty id when no map exists.
            val linkId = LinkedOrganizationStorage.getMapForCurrentOrgAndPatient()?.linkId ?: ""
            FlowsheetSyncManager.fetchAccountInfo(linkId, FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY, dataLoadListener)
        }
    }

    fun onAccountInfoLoaded(info: ExternalAccountInfo) {
        if (!info.isAllowExternalAccountLinking) {
            showErrorAlert(R.string.wp_deeplink_nosecurity)
            return
        }

        // Counts as linked elsewhere when the device is linked but not to this patient.
        val otherLink = info.linkInformation.isDeviceLinked && !info.linkInformation.isPatientLinked

        // A stored map for another organization also blocks linking; with no map at all this is
        // false.
        val otherOrgLink = LinkedOrganizationStorage.getMap()?.isCurrentOrg() == false

        if (otherLink || otherOrgLink) {
            showExistingLinkAlert()
        } else {
            didLoadData()
        }
    }

    fun unlinkDevice() {
        FlowsheetSyncManager.unlinkAccountBySource(
            context,
            FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY,
            object : ExternalAccountActionListener {
                override fun onSucceeded() {
                    didLoadData()
                }

                // A failed unlink only shows an alert and leaves the flow where it is.
                override fun onError(error: ServiceResponse) {
                    showErrorAlert(R.string.wp_bluetooth_device_connection_unlinking_error_toast)
                }
            }
        )
    }

    fun getDeviceDisplayName(): String {
        // Uses the linked name first, then the selected device's scan result name, and returns an
        // empty string when neither is found.
        StringUtils.unwrap(deviceName)?.also { return it }

        return scanResults.firstOrNull { it.device == selectedDevice }
            ?.let { scanResult -> scanResult.name }
            .orEmpty()
    }
}
