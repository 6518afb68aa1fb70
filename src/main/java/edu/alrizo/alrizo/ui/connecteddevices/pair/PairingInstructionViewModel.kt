/*
 * Runs one Bluetooth pairing attempt for a peripheral chosen earlier and publishes its progress to
 * a Compose screen. resolveExtra loads the peripheral id and an optional encryption key from
 * ConnectedDeviceManager. getScreenData then looks up the peripheral and builds the screen model,
 * and checkBluetoothAndPair checks the adapter before startPairing runs a scan request followed by
 * a pair request on an IO coroutine. Results come back through uiStateData, showBannerData and
 * retryCountState, which getScreenData and pairingTitle read to choose titles, text and button
 * labels. Pairing start, success, failure and the alert's display and button presses are each
 * reported through trackPairingEvent, and repeated failures raise the retry alert.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import com.belnovel.mobile.ble.BluetoothPeripheral
import com.belnovel.mobile.ble.PairRequest
import com.belnovel.mobile.ble.ScanRequest
import com.belnovel.mobile.ble.BelnovelBluetoothException
import com.belnovel.mobile.ble.enqueue
import com.belnovel.mobile.ble.storePeripheralDataForDevice
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.RetryAlert
import edu.alrizo.alrizo.extension.Modes
import edu.alrizo.alrizo.extension.getScanPredicate
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.connecteddevices.util.BluetoothStates
import edu.alrizo.alrizo.ui.connecteddevices.util.checkBluetoothEnabled
import edu.alrizo.alrizo.ui.connecteddevices.util.topBanner.BannerProps
import edu.alrizo.alrizo.ui.connecteddevices.util.topBanner.BannerType
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hilt-injected view model whose state is shared between the main thread and the IO coroutine
 * started by startPairing, so writes from that coroutine go through postValue.
 */
@StabilityInferred(parameters = 0)
@HiltViewModel
class PairingInstructionViewModel @Inject constructor(
    private val application: Application,
    private val identityManager: IdentityManager,
    internal val trackingManager: TrackingManager,
    private val connectedDeviceManager: ConnectedDeviceManager,
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    /**
     * Assigned by getScreenData from peripheralIdState. Until getScreenData has run it stays null,
     * so startPairing scans without a predicate and tracked events carry no device fields.
     */
    var peripheral: BluetoothPeripheral? = null
    /**
     * Holds -1 until resolveExtra copies the id from ConnectedDeviceManager. It is compared
     * against 51 to recognise the INR device.
     */
    var peripheralIdState = mutableIntStateOf(-1)
    /**
     * Incremented on every failed attempt and never reset here. The first failure gives 1 and no
     * alert; the second gives 2 and shows the alert; every later failure shows it again.
     */
    var retryCountState = mutableIntStateOf(0)
    /**
     * getScreenData and pairingTitle read this to pick labels, and checkBluetoothAndPair reads it
     * to choose the tracked screen name.
     */
    val uiStateData = MutableLiveData(PairingStatus.NOT_STARTED)

    /**
     * Stored on the paired device only when it is non-empty and the peripheral id is 51.
     */
    var inrEncryptionKey: String? = null

    /**
     * Read once at construction, so later changes to connectedDeviceData are not seen. When it is
     * null, both the alert and its tracking are skipped.
     */
    val retryAlert: RetryAlert? = connectedDeviceManager.connectedDeviceData?.retryAlert
    /**
     * Set to true after a failed attempt; the banner's close action built in getScreenData sets it
     * back to false.
     */
    val showBannerData = MutableLiveData(false)
    /**
     * Built once at construction from the configured title and message. It is null when no
     * Bluetooth-and-location data is configured.
     */
    val bluetoothDialog = connectedDeviceManager.connectedDeviceData?.bluetoothAndLocation?.run {
        AppAlertDialog(true).setTitle(bluetoothSettingTitle)
                .setMessage(bluetoothPermissionMsg)
                .setPositiveButton(
                    R.string.bluetooth_settings,
                    PairingInstructionViewModelBluetoothRequiredClosure1x1(this@PairingInstructionViewModel),
                )
                .setNegativeButton(R.string.cancel)
    }

    /**
     * Opens the system Bluetooth settings as an external intent and keeps the current activity
     * alive.
     */
    internal fun launchSettings() {
        onNewIntent(AppIntent(Intent(Settings.ACTION_BLUETOOTH_SETTINGS), shouldFinishCurrentActivity = false, isExternalIntent = true))
    }

    /**
     * Tracks the MCCA alert's negative button click if an alert is configured, then retries pairing.
     */
    fun trackAlertThenRetry() {
        // The event type is the lowercased alert title, a space, the button tracking label, and
        // then the negative button text with no separator. For example, the title "Try Again"
        // starts the value as "try again ". Locale.ROOT keeps the lowercasing independent of the
        // device language.
        retryAlert?.let {
            val locale = Locale.ROOT
            val screenName = getTrackingString(R.string.screen_name_pair_device_pairing_unsuccessful)
            val event = getTrackingString(R.string.pairing_flow_modal_window_alert)
            val eventType = "${it.alertTitle.lowercase(locale)} ${
                getTrackingString(R.string.pairing_flow_mcca_alert_button)
            }${it.negativeBtn}"
            val eventDetail = it.alertMsg.lowercase(locale)
            trackPairingEvent(screenName, event, eventType, eventDetail, peripheral = peripheral)
        }
        // The retry runs whether or not an alert is configured.
        checkBluetoothAndPair()
    }

    fun trackAndShowMccaAlert() {
        // The alert's display is tracked just before the dialog is shown; with no retryAlert,
        // nothing is tracked or shown.
        retryAlert?.let {
            val locale = Locale.ROOT
            val screenName = getTrackingString(R.string.screen_name_pair_device_pairing_unsuccessful)
            val event = getTrackingString(R.string.pairing_flow_modal_window_alert)
            val eventType = "${it.alertTitle.lowercase(locale)} ${getTrackingString(R.string.pairing_flow_mcca_alert_title)}"
            val eventDetail = it.alertMsg.lowercase(locale)
            trackPairingEvent(screenName, event, eventType, eventDetail, peripheral = peripheral)
            showAppDialog(
                AppAlertDialog(true)
                    .setTitle(it.alertTitle)
                    .setMessage(it.alertMsg)
                    .setPositiveButton(it.positiveBtn, PairingInstructionViewModelShowMCCAAlertClosure1x1(this))
                    .setNegativeButton(it.negativeBtn, PairingInstructionViewModelShowMCCAAlertClosure1x2(this)),
            )
        }
    }

    fun startPairing() {
        // Runs on a new IO scope, which is why results are published with postValue rather than
        // setValue.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // This is null when peripheral is unset, and the scan request then runs with no
                // predicate.
                val pairingPredicate =
                    peripheral?.peripheralID?.let { getScanPredicate(it, Modes.PAIRING) }
                // first - scan request
                val pao = enqueue(
                    ScanRequest(
                        peripheral = BluetoothPeripheral.getPeripheralForID(peripheralIdState.intValue),
                        scanPredicate = pairingPredicate,
                    ).apply {
                        onStart = PairingInstructionViewModelStartPairingClosure1x1(this@PairingInstructionViewModel)
                        onCompleted = PairingInstructionViewModelStartPairingClosure1x2()
                    },
                )

                // second - pairing request
                val pair = PairRequest(pao.peripheral, pao.device, pao.advertisementData)
                pair.onStart = PairingInstructionViewModelStartPairingClosure1x3()
                pair.onCompleted = PairingInstructionViewModelStartPairingClosure1x4()
                enqueue(pair)
                // 51 is the INR device, which needs its encryption key stored
                if (!inrEncryptionKey.isNullOrEmpty() && peripheralIdState.intValue == 51) {
                    peripheral?.let {
                        storePeripheralDataForDevice(it, pair.device.address, "UserDefinedEncryptionKey", inrEncryptionKey)
                    }
                }
                // On success, the steps run in this order: publish state, track the view and the
                // event, persist the paired id, then navigate to the reading screen.
                uiStateData.postValue(PairingStatus.SUCCESSFUL)
                trackView(getTrackingString(R.string.screen_name_pair_device_pairing_successful))
                trackPairingEvent(
                    getTrackingString(R.string.screen_name_pair_device_pairing_successful),
                    getTrackingString(R.string.device_connectivity),
                    getTrackingString(R.string.device_connectivity_pairing_process),
                    getTrackingString(R.string.pairing_flow_device_pairing_successful),
                    peripheral = peripheral,
                )
                connectedDeviceManager.storePairedPeripheralInPrefs(getPeripheralID().intValue, identityManager)
                _navigateToPath.postValue(SingleLiveEvent("ReadingInstruction"))
            } catch (e: BelnovelBluetoothException) {
                trackView(getTrackingString(R.string.screen_name_pair_device_pairing_unsuccessful))
                trackPairingEvent(
                    getTrackingString(R.string.screen_name_pair_device_pairing_unsuccessful),
                    getTrackingString(R.string.device_connectivity),
                    getTrackingString(R.string.device_connectivity_pairing_process),
                    getTrackingString(R.string.pairing_flow_device_pairing_unsuccessful),
                    getTrackingString(R.string.pairing_flow_device_pairing_unsuccessful_error_type),
                    "${e.message} ${getTrackingString(R.string.pairing_flow_device_error_message)}",
                    peripheral = peripheral,
                )
                uiStateData.postValue(PairingStatus.ERROR)
                showBannerData.postValue(true)
                retryCountState.intValue++
                if (retryCountState.intValue >= 2) {
                    // Show MCCA triage alert if retried enough time
                    trackAndShowMccaAlert()
                }
            }
        }
    }

    /**
     * Track pairing journey related events
     */
    fun trackPairingEvent(
        screenName: String,
        event: String,
        eventType: String,
        eventDetail: String,
        errorType: String? = null,
        errorMessage: String? = null,
        peripheral: BluetoothPeripheral? = null,
    ) {
        // The event fields and the paired-device summary are always present. Error type, error
        // message and peripheral fields are added only when supplied. A peripheral with
        // manufacturer "A" and model "B" yields the brand-model value "A B".
        val map = mutableMapOf<String, String>()
        map["event"] = event
        map["event_type"] = eventType
        map["event_detail"] = eventDetail
        map["device_connectivity_total_device_count"] = "${connectedDeviceManager.pairedDeviceCount}"
        map["device_connectivity_devices"] = connectedDeviceManager.typeOfDevices
        errorType?.run { map["error_type"] = this }
        peripheral?.run {
            map["device_connectivity_device_type"] = type.name.lowercase(Locale.ROOT)
            map["device_connectivity_device_brand_model"] = "$manufacturer $model"
        }
        errorMessage?.run { map["error_message"] = this }
        trackingManager.trackEvent(
            screenName,
            map,
        )
    }

    /**
     * Reads the device id and the INR encryption key from the connected device manager
     */
    fun resolveExtra() {
        // Must run before getScreenData, which looks up the peripheral by this id.
        peripheralIdState.intValue = connectedDeviceManager.peripheralId
        inrEncryptionKey = connectedDeviceManager.inrEncryptionKey
    }

    /**
     * Returns the same state object, so writes through it also change peripheralIdState.
     */
    fun getPeripheralID(): MutableIntState = peripheralIdState

    /**
     * As a side effect, this replaces the peripheral field. It returns null when no peripheral
     * matches the id, for example while the id is still -1.
     */
    fun getScreenData(): PairingInstructionData? {
        peripheral = BluetoothPeripheral.getPeripheralForID(peripheralIdState.intValue)
        // The close action uses value rather than postValue, so it has to be invoked on the main
        // thread.
        val bannerProps = BannerProps(BannerType.CAUTION, VarArgResourceString(R.string.unsuccessfully_paired_device)) {
            showBannerData.value = false
        }
        // The instruction text is blanked while pairing is in progress or has succeeded, and the
        // button switches to a retry label after an error. connectionTimeoutInterval is truncated
        // by toInt.
        return peripheral?.run {
            PairingInstructionData(
                id = peripheralID,
                model = VarArgResourceString(R.string.replace, concat(manufacturer, peripheralType)),
                instructionLabel = VarArgResourceString(R.string.pairing_instruction_model_label, model),
                imgUrl = imageUrl,
                title = pairingTitle(),
                pairingInstruction = if (getUiState().value == PairingStatus.PROGRESS || getUiState().value == PairingStatus.SUCCESSFUL) "" else pairingInstruction,
                connectionTimeoutInterval = connectionTimeoutInterval.toInt(),
                onContinuePress = PairingInstructionViewModelGetScreenDataClosure2x1(this@PairingInstructionViewModel),
                buttonTitle = if (getUiState().value == PairingStatus.ERROR) {
                    VarArgResourceString(R.string.pairing_instruction_retry_connection)
                } else {
                    VarArgResourceString(R.string.pairing_instruction_pair_button)
                },
                bannerProps = bannerProps,
            )
        }
    }

    fun getShowBanner(): LiveData<Boolean> = showBannerData

    fun getUiState(): LiveData<PairingStatus> = uiStateData

    /**
     * Pairing starts without a button press only for the INR peripheral; other devices wait for
     * the user.
     */
    fun initPairingForINR() {
        // 51 is the INR device's peripheral id
        if (getPeripheralID().intValue == 51) {
            checkBluetoothAndPair()
        }
    }

    /**
     * The shorter pairing title is shown once pairing is in progress or has succeeded; otherwise
     * the instruction title is used.
     */
    fun pairingTitle(): VarArgResourceString =
        if (getUiState().value == PairingStatus.PROGRESS || getUiState().value == PairingStatus.SUCCESSFUL) {
            VarArgResourceString(R.string.pairing)
        } else {
            VarArgResourceString(R.string.pairing_instruction)
        }

    /**
     * Track the event first before opening link
     */
    fun trackAndOpenMccaLink() {
        // Tracks the positive button press. The link below is opened independently, even when no
        // alert is configured.
        retryAlert?.let {
            val locale = Locale.ROOT
            val screenName = getTrackingString(R.string.screen_name_pair_device_pairing_unsuccessful)
            val trackingEvent = getTrackingString(R.string.pairing_flow_modal_window_alert)
            val trackingEventType = "${it.alertTitle.lowercase(locale)} ${
                getTrackingString(R.string.pairing_flow_mcca_alert_button)
            }${it.positiveBtn}"
            val trackingEventDetail = it.alertMsg.lowercase(locale)
            trackPairingEvent(screenName, trackingEvent, trackingEventType, trackingEventDetail, peripheral = peripheral)
        }
        // Only opens when a link is configured; the parsed URL is handed to an external app
        // without finishing this activity.
        connectedDeviceManager.connectedDeviceData?.mccaLink?.let {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.url))
            onNewIntent(AppIntent(intent, shouldFinishCurrentActivity = false, isExternalIntent = true))
        }
    }

    fun checkBluetoothAndPair() {
        val bluetoothManager = application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // When Bluetooth is enabled, this tracks and then pairs. When it is disabled, it asks the
        // user to open settings via bluetoothDialog. When Bluetooth is not supported, it does
        // nothing and tracks nothing.
        when (bluetoothManager.adapter.checkBluetoothEnabled()) {
            BluetoothStates.ENABLED -> {
                val eventDetail: String
                val screenName: String
                if (getUiState().value == PairingStatus.NOT_STARTED) {
                    eventDetail = getTrackingString(R.string.pairing_flow_engaged_pair_button)
                    screenName = getTrackingString(R.string.screen_name_pair_device_pairing_start)
                } else if (getUiState().value == PairingStatus.ERROR) {
                    eventDetail = getTrackingString(R.string.pairing_flow_engaged_pair_retry_button)
                    screenName = getTrackingString(R.string.screen_name_pair_device_pairing_unsuccessful)
                } else {
                    // In states other than NOT_STARTED and ERROR, the event is still sent with an
                    // empty screen name and detail, and pairing starts again.
                    screenName = ""
                    eventDetail = ""
                }
                val event = getTrackingString(R.string.device_connectivity)
                val eventType = getTrackingString(R.string.device_connectivity_pairing_process)
                trackPairingEvent(screenName, event, eventType, eventDetail, peripheral = peripheral)
                startPairing()
            }
            BluetoothStates.DISABLED -> showAppDialog(bluetoothDialog)
            BluetoothStates.NOT_SUPPORTED -> {}
        }
    }

    /**
     * Static sample data served by getMockData; it is shared by every instance and does not depend
     * on view model state.
     */
    companion object {

        private val unsuccessfulPairingBanner = BannerProps(
            type = BannerType.CAUTION,
            message = VarArgResourceString(R.string.unsuccessfully_paired_device),
            onClosePress = {},
        )

        /**
         * A fixed sample screen model with no image, a 180 timeout, no-op handlers and a banner
         * whose close action does nothing.
         */
        private val defaultScreenData = PairingInstructionData(
            id = 1,
            model = VarArgResourceString(R.string.replace, concat("Welch Allyn", "Blood Pressure Monitor")),
            instructionLabel = VarArgResourceString(R.string.pairing_instruction_model_label, "RPM-BP100/H-BP100SBP"),
            imgUrl = null,
            title = VarArgResourceString(R.string.pairing_instruction),
            pairingInstruction = "Press and hold the power button on the device until you see the Bluetooth icon blinking on the display.",
            connectionTimeoutInterval = 180,
            onContinuePress = {},
            buttonTitle = VarArgResourceString(R.string.pairing_instruction_pair_button),
            bannerProps = unsuccessfulPairingBanner,
        )

        /**
         * Joins the two values with one space; getScreenData uses it to build the model label from
         * manufacturer and peripheral type.
         */
        fun concat(first: String, second: String): String = "$first $second"

        /**
         * Returns mock instruction data
         */
        fun getMockData(): PairingInstructionData = defaultScreenData
    }
}
