/*
 * Runs a screen that takes one reading from a paired Bluetooth health device and shows the result.
 * On construction it reads the peripheral id from ConnectedDeviceManager, starts in NOT_STARTED
 * and turns passive reading off. getScreenData then loads the peripheral and builds the screen
 * model from the current status. It must run before takeReading or onYourDeviceClicked, because
 * both read the peripheral it stores. onContinueClicked checks Bluetooth and calls takeReading,
 * which runs a scan and then a read on an IO coroutine, submits any records to the session, and
 * formats the last record after sorting by device type. Status, banner visibility and result text
 * reach the screen through LiveData, and the notification dialogs store the user's ON or OFF
 * choice in UserPreferences.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import com.belnovel.mobile.Peripheral.PeripheralType
import com.belnovel.mobile.Session
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.ble.BluetoothPeripheral
import com.belnovel.mobile.ble.ReadRequest
import com.belnovel.mobile.ble.ScanRequest
import com.belnovel.mobile.ble.BelnovelBluetoothException
import com.belnovel.mobile.ble.enqueue
import com.belnovel.mobile.record.Biometrics
import com.belnovel.mobile.record.Diabetes
import com.belnovel.mobile.record.Record
import com.belnovel.mobile.record.Unit
import com.belnovel.mobile.record.Weight
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.Inr
import edu.alrizo.alrizo.extension.Modes
import edu.alrizo.alrizo.extension.convertDateWithDeviceTimezone
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.extension.getScanPredicate
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.connecteddevices.PassiveReadingBackgroundListener
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingViewModel
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingsActivity
import edu.alrizo.alrizo.ui.connecteddevices.util.checkBluetoothEnabled
import edu.alrizo.alrizo.ui.connecteddevices.util.BluetoothStates
import edu.alrizo.alrizo.ui.connecteddevices.util.topBanner.BannerProps
import edu.alrizo.alrizo.ui.connecteddevices.util.topBanner.BannerType
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AnnotatedStringUtils
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.UserPreferences
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hilt supplies every constructor argument. identityManager is used only to pass its identity and
 * patient to BasePatientViewModel, so it is not kept as a field.
 */
@HiltViewModel
class ReadingInstructionViewModel @Inject constructor(
    private val application: Application,
    identityManager: IdentityManager,
    private val belnovelManager: BelnovelManager,
    private val connectedDeviceManager: ConnectedDeviceManager,
    private val trackingManager: TrackingManager
) :
    BasePatientViewModel(application, identityManager.identity, identityManager.patient) {
    /**
     * Read once in init, so a later change to connectedDeviceManager.peripheralId does not reach
     * this instance.
     */
    private var peripheralId: Int
    /**
     * Assigned only inside getScreenData. takeReading, onYourDeviceClicked and the tracking calls
     * read it, so calling them first throws UninitializedPropertyAccessException.
     */
    internal lateinit var peripheral: BluetoothPeripheral
    @VisibleForTesting
    val _uiState: MutableLiveData<ReadingStatus>
    /**
     * Set to true each time the flow reaches PAIRED, SUCCESSFUL or ERROR. It goes back to false
     * through the dismiss callbacks or when getBannerProps sees any other status.
     */
    private val bannerVisible: MutableLiveData<Boolean>
    /**
     * Holds no value until takeReading posts a result, whether that result is a reading or an
     * error.
     */
    private val readingResultData: MutableLiveData<ReadingResult>
    val userPreferences: UserPreferences

    /**
     * Kotlin runs initialisers in declaration order, so this block runs before the dialog
     * properties declared below. Every non-null field above without an initialiser must be
     * assigned here.
     */
    init {
        peripheralId = connectedDeviceManager.peripheralId
        _uiState = MutableLiveData(ReadingStatus.NOT_STARTED)
        bannerVisible = MutableLiveData(false)
        readingResultData = MutableLiveData()
        userPreferences = UserPreferences(application.applicationContext)
        // Called once for each view model instance. Nothing in this class turns passive reading
        // back on.
        connectedDeviceManager.disablePassiveReading()
    }

    /**
     * This and the three dismiss functions after it all just hide the banner. getBannerProps
     * passes a separate reference to each one depending on the banner kind.
     */
    private fun dismissBanner() {
        bannerVisible.value = false
    }

    private fun dismissPairedBanner() {
        bannerVisible.value = false
    }

    private fun dismissSuccessBanner() {
        bannerVisible.value = false
    }

    private fun dismissErrorBanner() {
        bannerVisible.value = false
    }

    /**
     * Handles a yes on the notification prompts. If the system already allows notifications, the
     * preference is stored as ON right away. Otherwise the user is sent to the settings screen and
     * nothing is written here.
     */
    fun requestSmartDeviceNotifications() {
        if (NotificationManagerCompat.from(application.applicationContext).areNotificationsEnabled()) {
            userPreferences.setStringPreferenceByName(
                "PREF_NOTIFICATION_SMART_DEVICE_PUSH",
                SmartDeviceSettingViewModel.SwitchValue.ON.switchValues
            )
        } else {
            // Sends IS_FROM_PERMISSION_ALERT = true in the extras of the launched activity.
            launchActivityIntent(
                SmartDeviceSettingsActivity::class.java,
                bundle = bundleOf("IS_FROM_PERMISSION_ALERT" to true)
            )
        }
    }

    /**
     * Built once at construction from whatever connected-device data exists at that moment. If
     * that data or its bluetoothAndLocation block is missing, the property stays null for the view
     * model's whole lifetime.
     */
    private val bluetoothRequiredDialog: AppAlertDialog? =
        connectedDeviceManager.connectedDeviceData?.bluetoothAndLocation?.let { data ->
            AppAlertDialog(true).apply {
                setTitle(data.bluetoothSettingTitle)
                setMessage(data.bluetoothPermissionMsg)
                setPositiveButton(
                    R.string.bluetooth_settings,
                    ReadingInstructionViewModelBluetoothRequiredClosure1x1(this@ReadingInstructionViewModel)
                )
                setNegativeButton(R.string.cancel)
            }
        }

    /**
     * Built once at construction and made non-cancellable, so the user has to pick one of its two
     * buttons. It stays null when notificationAlertsDeviceConnectivity is missing at construction.
     */
    private val smartNotificationDialog: AppAlertDialog? =
        connectedDeviceManager.connectedDeviceData?.notificationAlertsDeviceConnectivity?.let { data ->
            AppAlertDialog(false).apply {
                setIsCancellable(false)
                setTitle(data.smartDeviceNotificationAlertTitle)
                setMessage(data.smartDeviceNotificationAlertMessage)
                setPositiveButton(
                    R.string.smart_device_alert_positive_btn,
                    ReadingInstructionViewModelSmartNotificationsClosure1x1(this@ReadingInstructionViewModel)
                )
                setNegativeButton(
                    R.string.smart_device_alert_negative_btn,
                    ReadingInstructionViewModelSmartNotificationsClosure1x2(this@ReadingInstructionViewModel)
                )
            }
        }
    /**
     * The follow-up confirmation dialog. It is also non-cancellable, and it is built from the same
     * alert block as the dialog above, so the two are either both present or both null.
     */
    private val areYouSureDialog: AppAlertDialog? =
        connectedDeviceManager.connectedDeviceData?.notificationAlertsDeviceConnectivity?.let { data ->
            AppAlertDialog(true).apply {
                setIsCancellable(false)
                setTitle(data.areYouSureNotificationAlertTitle)
                setMessage(data.areYouSureNotificationAlertMessage)
                setPositiveButton(
                    R.string.smart_device_alert_positive_btn,
                    ReadingInstructionViewModelAreYouSureNotificationAlertClosure1x1(this@ReadingInstructionViewModel)
                )
                setNegativeButton(
                    R.string.smart_device_alert_negative_btn,
                    ReadingInstructionViewModelAreYouSureNotificationAlertClosure1x2(this@ReadingInstructionViewModel)
                )
            }
        }
    /**
     * Read-only views of the three mutable LiveData fields, so only this class can change them.
     */
    val uiState: LiveData<ReadingStatus>
        get() = _uiState
    val showBanner: LiveData<Boolean>
        get() = bannerVisible
    val readingResult: LiveData<ReadingResult>
        get() = readingResultData

    /**
     * Takes one of three branches. ENABLED starts a reading, DISABLED shows the Bluetooth dialog,
     * and NOT_SUPPORTED does nothing and gives the user no feedback.
     */
    @VisibleForTesting
    fun onContinueClicked(screenData: ReadingInstructionData) {
        val bluetoothManager =
            application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        when (bluetoothManager.adapter.checkBluetoothEnabled()) {
            BluetoothStates.ENABLED -> takeReading(screenData)
            BluetoothStates.DISABLED -> showAppDialog(bluetoothRequiredDialog)
            BluetoothStates.NOT_SUPPORTED -> {}
        }
    }

    /**
     * Display smart device alerts if user not subscribed.
     */
    fun manageSmartDeviceNotifications() {
        // The preference is null or empty only until one of the dialogs stores ON or OFF. After
        // that, the smart notification dialog is not shown again.
        val smartDevicePreference: String? =
            userPreferences.getStringPreferenceByName("PREF_NOTIFICATION_SMART_DEVICE_PUSH")
        if (smartDevicePreference.isNullOrEmpty()) {
            showAppDialog(smartNotificationDialog)
        }
    }

    /**
     * Storing OFF here means manageSmartDeviceNotifications will find a value and skip the prompt
     * from now on.
     */
    @VisibleForTesting
    fun onAreYouSureNotificationAlertNegativeButtonClicked() {
        // if user selects no on Are you sure dialog, the entity is saved as off
        userPreferences.setStringPreferenceByName(
            "PREF_NOTIFICATION_SMART_DEVICE_PUSH",
            SmartDeviceSettingViewModel.SwitchValue.OFF.switchValues
        )
    }

    /**
     * Logs the tap and then posts the navigation path held in the screen data. The screen name is
     * always the reading-successful one, whatever the current status. postValue lets this be
     * called from any thread.
     */
    @VisibleForTesting
    fun onYourDeviceClicked(screenData: ReadingInstructionData) {
        val screenName =
            getTrackingString(R.string.screen_name_reading_successful)
        val event =
            getTrackingString(R.string.device_connectivity)
        val eventType =
            getTrackingString(R.string.reading_flow_take_a_reading_process)
        val eventDetail =
            getTrackingString(R.string.reading_flow_reading_taken_successful_your_devices_button)
        trackEvents(
            screenName = screenName,
            event = event,
            eventType = eventType,
            eventDetails = eventDetail,
            peripheral = peripheral
        )
        _navigateToPath.postValue(
            SingleLiveEvent(screenData.yourDeviceBtn)
        )
    }

    /**
     * The negative choice on the first dialog writes nothing. OFF is stored only if the user also
     * declines in the confirmation dialog.
     */
    @VisibleForTesting
    fun onSmartNotificationAlertNegativeButtonClicked() {
        // if user selects OFF on Smart notifications alert, then Are you sure dialog is displayed.
        showAppDialog(areYouSureDialog)
    }

    /**
     * Fields B, D and E go through buildAnnotatedStringFromBTag to become annotated text. The
     * heading, A and C are passed on as plain values.
     */
    @VisibleForTesting
    fun getINRReadingInstructions(inr: Inr): INRReadingInstruction {
        return INRReadingInstruction(
            inr.readingInstructions,
            inr.readingInstructionsA,
            AnnotatedStringUtils.buildAnnotatedStringFromBTag(inr.readingInstructionsB),
            inr.readingInstructionsC,
            AnnotatedStringUtils.buildAnnotatedStringFromBTag(inr.readingInstructionsD),
            AnnotatedStringUtils.buildAnnotatedStringFromBTag(inr.readingInstructionsE)
        )
    }

    /**
     * Picks the banner text from the current status. Missing success or error messages fall back
     * to an empty string, so the banner still builds without CMS data.
     */
    @VisibleForTesting
    fun getBannerProps(): BannerProps {
        val readingSuccessMsg: String =
            connectedDeviceManager.connectedDeviceData?.readingScreen?.readingSuccessMesg ?: ""
        val readingErrorMsg: String =
            connectedDeviceManager.connectedDeviceData?.readingErrorScreen?.readingErrorMsg ?: ""
        // Each branch pairs its banner with its own close callback, and every callback only hides
        // the banner.
        return when (uiState.value) {
            ReadingStatus.PAIRED -> {
                BannerProps(
                    type = BannerType.CHECK,
                    message = VarArgResourceString(R.string.successfully_paired_device),
                    onClosePress = ::dismissPairedBanner
                )
            }

            ReadingStatus.SUCCESSFUL -> {
                BannerProps(
                    type = BannerType.CHECK,
                    message = VarArgResourceString(R.string.replace, readingSuccessMsg),
                    onClosePress = ::dismissSuccessBanner
                )
            }

            ReadingStatus.ERROR -> {
                BannerProps(
                    type = BannerType.CAUTION,
                    message = VarArgResourceString(R.string.replace, readingErrorMsg),
                    onClosePress = ::dismissErrorBanner
                )
            }

            else -> {
                // A side effect inside a getter. It uses setValue, which LiveData allows only on
                // the main thread, so getScreenData must also run there whenever the status is
                // NOT_STARTED or PROGRESS.
                bannerVisible.value = false
                BannerProps(
                    type = BannerType.CAUTION,
                    message = VarArgResourceString(R.string.empty),
                    onClosePress = ::dismissBanner
                )
            }
        }
    }

    /**
     * Looks the peripheral up by the id captured in init.
     */
    @VisibleForTesting
    fun getPeripheral(): BluetoothPeripheral {
        return belnovelManager.getPeripheral(peripheralId)
    }

    /**
     * Returns null when no connected-device data is loaded. The peripheral is still fetched and
     * stored first in that case.
     */
    @VisibleForTesting
    fun getScreenData(): ReadingInstructionData? {
        // Storing the peripheral here is what makes the lateinit field usable by the later calls.
        val peripheral = getPeripheral().also { this.peripheral = it }
        return connectedDeviceManager.connectedDeviceData?.let { data ->
            ReadingInstructionData(
                inrReadingData = when (peripheral.type) {
                    // Only an INR meter gets the structured instructions. Every other device type
                    // gets null.
                    PeripheralType.INRMeter -> getINRReadingInstructions(data.inr)
                    else -> null
                },
                bannerProps = getBannerProps(),
                title = VarArgResourceString(
                    R.string.replace,
                    joinManufacturerAndModel(peripheral.manufacturer, peripheral.peripheralType)
                ),
                model = VarArgResourceString(
                    R.string.pairing_instruction_model_label,
                    peripheral.model
                ),
                imgUrl = peripheral.imageUrl,
                instructionLabel = when (uiState.value) {
                    // After a reading ends, whether it succeeded or failed, the label switches
                    // from the take-a-reading prompt to "your reading".
                    ReadingStatus.ERROR, ReadingStatus.SUCCESSFUL -> VarArgResourceString(R.string.reading_screen_your_reading)
                    else -> VarArgResourceString(R.string.replace, data.readingScreen.takeAReading)
                },
                readingInstruction = when (_uiState.value) {
                    // While a reading is running, the device's in-progress text is shown in place
                    // of its setup instruction.
                    ReadingStatus.PROGRESS -> peripheral.readingInstruction
                    else -> peripheral.instruction
                },
                noReadingMsg = data.readingErrorScreen.noReadingMsg,
                readingErrorMsg = data.readingErrorScreen.readingErrorMsg,
                retakeReadingBtn = data.readingErrorScreen.retakeReadingBtn,
                yourDeviceBtn = data.readingScreen.youDeviceBtn,
                continueButtonLabel = when (_uiState.value) {
                    // On ERROR the continue button shows the retake-reading text. In every other
                    // state it keeps the default label.
                    ReadingStatus.ERROR -> VarArgResourceString(R.string.replace, data.readingErrorScreen.retakeReadingBtn)
                    else -> VarArgResourceString(R.string.reading_instruction_continue_btn_label)
                },
                onTakeReading = ReadingInstructionViewModelGetScreenDataClosure1x1(this),
                onYourDeviceClicked = ReadingInstructionViewModelGetScreenDataClosure1x2(this)
            )
        }
    }

    @VisibleForTesting
    fun launchSettings() {
        // Opens the system Bluetooth settings page, marked as an external intent.
        onNewIntent(AppIntent(Intent(Settings.ACTION_BLUETOOTH_SETTINGS), isExternalIntent = true))
    }

    /**
     * Only true has an effect. false leaves both the status and the banner unchanged.
     */
    fun setPairingStatus(paired: Boolean) {
        if (paired) {
            _uiState.value = ReadingStatus.PAIRED
            bannerVisible.value = true
        }
    }

    /**
     * Starts one reading. Tracking and the PROGRESS switch happen on the calling thread, which
     * must be the main thread because of setValue. The Bluetooth work then runs on an IO coroutine
     * that reports back only through postValue.
     */
    @VisibleForTesting
    fun takeReading(screenData: ReadingInstructionData) {
        // The screen name and event detail describe the status that led to this attempt. PAIRED
        // and PROGRESS have no match, so both values are empty strings in those states.
        val screenName: String = when (uiState.value) {
            ReadingStatus.SUCCESSFUL -> getTrackingString(R.string.screen_name_reading_successful)
            ReadingStatus.ERROR -> getTrackingString(R.string.screen_name_reading_error)
            ReadingStatus.NOT_STARTED -> getTrackingString(R.string.screen_name_reading_start)
            else -> ""
        }
        val eventDetail = when (uiState.value) {
            ReadingStatus.SUCCESSFUL -> getTrackingString(R.string.reading_flow_take_a_reading_retake_reading)
            ReadingStatus.ERROR -> getTrackingString(R.string.reading_flow_take_a_reading_failed_retake_reading)
            ReadingStatus.NOT_STARTED -> getTrackingString(R.string.reading_flow_take_a_reading_instructions_continue)
            else -> ""
        }
        // Logged before the status changes, so the event still reflects the earlier state.
        trackEvents(
            screenName = screenName,
            event = getTrackingString(R.string.device_connectivity),
            eventType = getTrackingString(R.string.reading_flow_take_a_reading_process),
            eventDetails = eventDetail,
            peripheral = peripheral
        )
        // Set right away rather than posted, so observers see PROGRESS before the coroutine
        // starts.
        _uiState.value = ReadingStatus.PROGRESS
        trackView(getTrackingString(R.string.screen_name_reading_progress))

        // A new scope is created on each call and kept in no field, so nothing in this class
        // cancels it. Each call starts its own scan.
        CoroutineScope(Dispatchers.IO)
            .launch {
                try {
                    // The scan filter comes from the peripheral's id in READING mode. The
                    // request's completed result becomes `scan`.
                    val scan = getScanPredicate(
                        deviceType = peripheral.peripheralID,
                        mode = Modes.READING
                    ).let { scanPredicate ->
                        ScanRequest(peripheral = peripheral, scanPredicate = scanPredicate).apply {
                            onStart = ReadingInstructionViewModelTakeReadingClosure1x1(this@ReadingInstructionViewModel)
                            onCompleted = ReadingInstructionViewModelTakeReadingClosure1x2()
                        }
                    }.enqueue()
                    // The read targets the device, peripheral and advertisement data that the scan
                    // found.
                    val read = ReadRequest(scan.device, scan.peripheral, scan.advertisementData)
                        .apply {
                            onStart = ReadingInstructionViewModelTakeReadingClosure1x3()
                            onCompleted = ReadingInstructionViewModelTakeReadingClosure1x4()
                        }
                        .enqueue()
                    // Records are submitted to the Belnovel session before anything is shown, so a
                    // result displayed on screen has already been handed off for upload.
                    val gatheredRecords: List<Record> = read.gatheredRecords
                    // With no records the flow ends in ERROR. Nothing is submitted and no success
                    // event is tracked.
                    if (gatheredRecords.isEmpty()) {
                        readingResultData.postValue(
                            ReadingResult(
                                record = VarArgResourceString(
                                    R.string.replace,
                                    screenData.noReadingMsg
                                ),
                                timeStamp = VarArgResourceString(
                                    R.string.replace,
                                    convertDateWithDeviceTimezone(Date())
                                )
                            )
                        )
                        // Posted after the result text, so the error status arrives with its
                        // message already queued.
                        _uiState.postValue(ReadingStatus.ERROR)
                        bannerVisible.postValue(true)
                        return@launch
                    }
                    // Records are submitted here, before the device-type switch below, so they are
                    // sent even if the type later falls into the error branch.
                    Session
                        .getInstance(BelnovelMobile.getApplicationContext())
                        .submitRecords(gatheredRecords)
                    trackView(getTrackingString(R.string.screen_name_reading_successful))
                    val screenName = getTrackingString(R.string.screen_name_reading_successful)
                    trackEvents(
                        screenName = screenName,
                        event = getTrackingString(R.string.device_connectivity),
                        eventType = getTrackingString(R.string.reading_flow_take_a_reading_process),
                        eventDetails = getTrackingString(R.string.reading_flow_reading_taken_successful),
                        peripheral = peripheral
                    )

                    // newest record is last after sorting
                    val sortedRecords = gatheredRecords.sortedWith(
                        ReadingInstructionViewModelTakeReadingInvokeSuspendLambdaInlinedCompareByClosure1x2x1<Record>()
                    )
                    // gatheredRecords and sortedRecords have the same size, so this is the last
                    // index of the sorted list. The list is known to be non-empty at this point.
                    val lastIndex = gatheredRecords.size - 1
                    // Each branch casts the last record to the type that device reports. A record
                    // of another type throws ClassCastException, which the
                    // BelnovelBluetoothException catch below does not handle.
                    when (peripheral.type) {
                        PeripheralType.INRMeter -> {
                            val record: Biometrics = sortedRecords[lastIndex] as Biometrics
                            val date: Date = record.timestamp
                            val formattedDate: String = convertDateWithDeviceTimezone(date)
                            // toPlainString keeps BigDecimal out of exponent form. For example, a
                            // value stored as 1E+2 prints as "100".
                            val inrResult = VarArgResourceString(
                                R.string.reading_screen_inr, record.inr.toPlainString()
                            )
                            readingResultData.postValue(
                                ReadingResult(
                                    record = inrResult,
                                    timeStamp = VarArgResourceString(
                                        R.string.replace,
                                        formattedDate
                                    )
                                )
                            )
                            // Saves the formatted text and time as this device's last reading. The
                            // true flag is passed in every successful branch.
                            connectedDeviceManager.updateLastReading(
                                peripheral.peripheralID,
                                true,
                                inrResult.format(application),
                                String.format(formattedDate, application)
                            )
                        }

                        PeripheralType.WeightScale -> {
                            val record: Weight = sortedRecords[lastIndex] as Weight
                            // The scale reports kilograms and the screen shows pounds. The value
                            // is rounded half up to one decimal place, so a conversion that gives
                            // 154.32 is shown as 154.3.
                            val weight = Unit.Weight.Kilograms.convert(record.weight, Unit.Weight.Pounds)
                                .setScale(1, RoundingMode.HALF_UP).toPlainString()
                            val date: Date = record.timestamp
                            val formattedDate: String = convertDateWithDeviceTimezone(date)
                            // The value is already converted, so the pounds unit goes into the
                            // string with it.
                            val resultText = VarArgResourceString(
                                R.string.reading_screen_weight, weight, Unit.Weight.Pounds
                            )
                            readingResultData.postValue(
                                ReadingResult(
                                    record = resultText,
                                    timeStamp = VarArgResourceString(
                                        R.string.replace,
                                        formattedDate
                                    )
                                )
                            )
                            connectedDeviceManager.updateLastReading(
                                peripheral.peripheralID,
                                true,
                                resultText.format(application),
                                String.format(formattedDate, application)
                            )
                        }

                        PeripheralType.BloodPressure -> {
                            val record: Biometrics = sortedRecords[lastIndex] as Biometrics
                            val date: Date = record.timestamp
                            val formattedDate: String = convertDateWithDeviceTimezone(date)
                            // Systolic, diastolic and resting heart rate all go into one string,
                            // each printed without exponent notation.
                            val resultText = VarArgResourceString(
                                R.string.reading_screen_bp,
                                record.systolic.toPlainString(),
                                record.diastolic.toPlainString(),
                                record.restingHeartrate.toPlainString()
                            )
                            readingResultData.postValue(
                                ReadingResult(
                                    record = resultText,
                                    timeStamp = VarArgResourceString(
                                        R.string.replace,
                                        formattedDate
                                    )
                                )
                            )
                            connectedDeviceManager.updateLastReading(
                                peripheral.peripheralID,
                                true,
                                resultText.format(application),
                                String.format(formattedDate, application)
                            )
                        }

                        PeripheralType.Thermometer -> {
                            val record: Biometrics = sortedRecords[lastIndex] as Biometrics
                            // The thermometer reports Celsius and the screen shows Fahrenheit,
                            // rounded half up to one decimal place. For example, 37.0 °C converts to
                            // 98.6 °F and is shown as 98.6.
                            val temp = Unit.Temperature.Celsius.convert(
                                record.temperature, Unit.Temperature.Fahrenheit
                            ).setScale(1, RoundingMode.HALF_UP).toPlainString()
                            val date: Date = record.timestamp
                            val formattedDate: String = convertDateWithDeviceTimezone(date)
                            val resultText = VarArgResourceString(
                                R.string.reading_screen_temperature, temp, Unit.Temperature.Fahrenheit
                            )
                            // Stores the record's own time in epoch milliseconds, not the time it
                            // was received. Of all the device types, only the thermometer branch
                            // sets this.
                            PassiveReadingBackgroundListener.lastSuccessfulReadingTime =
                                record.timestamp.time
                            readingResultData.postValue(
                                ReadingResult(
                                    record = resultText,
                                    timeStamp = VarArgResourceString(
                                        R.string.replace,
                                        formattedDate
                                    )
                                )
                            )
                            connectedDeviceManager.updateLastReading(
                                peripheral.peripheralID,
                                true,
                                resultText.format(application),
                                String.format(formattedDate, application)
                            )
                        }

                        PeripheralType.PulseOximeter -> {
                            val record: Biometrics = sortedRecords[lastIndex] as Biometrics
                            val date: Date = record.timestamp
                            val formattedDate: String = convertDateWithDeviceTimezone(date)
                            // SpO2 is shown as delivered, with no conversion or rounding.
                            val resultText = VarArgResourceString(
                                R.string.reading_screen_spo2,
                                record.spo2.toPlainString()
                            )
                            readingResultData.postValue(
                                ReadingResult(
                                    record = resultText,
                                    timeStamp = VarArgResourceString(
                                        R.string.replace,
                                        formattedDate
                                    )
                                )
                            )
                            connectedDeviceManager.updateLastReading(
                                peripheral.peripheralID,
                                true,
                                resultText.format(application),
                                String.format(formattedDate, application)
                            )
                        }

                        PeripheralType.GlucoseMeter -> {
                            val record: Diabetes = sortedRecords[lastIndex] as Diabetes
                            val date: Date = record.timestamp
                            val formattedDate: String = convertDateWithDeviceTimezone(date)
                            // The glucose value is not converted. It is printed as given and
                            // labelled with the MGDL unit.
                            val resultText = VarArgResourceString(
                                R.string.reading_screen_glucose, record.bloodGlucose.toPlainString(),
                                Unit.Glucose.MGDL
                            )
                            readingResultData.postValue(
                                ReadingResult(
                                    record = resultText,
                                    timeStamp = VarArgResourceString(
                                        R.string.replace,
                                        formattedDate
                                    )
                                )
                            )
                            connectedDeviceManager.updateLastReading(
                                peripheral.peripheralID,
                                true,
                                resultText.format(application),
                                String.format(formattedDate, application)
                            )
                        }

                        else -> {
                            // Reached for any other device type. The records were already
                            // submitted above, but the screen still shows the no-reading message
                            // and ERROR.
                            readingResultData.postValue(
                                ReadingResult(
                                    record = VarArgResourceString(
                                        R.string.replace,
                                        screenData.noReadingMsg
                                    ),
                                    timeStamp = VarArgResourceString(
                                        R.string.replace,
                                        convertDateWithDeviceTimezone(Date())
                                    )
                                )
                            )
                            _uiState.postValue(ReadingStatus.ERROR)
                            bannerVisible.postValue(true)
                            return@launch
                        }
                    }
                    // Reached only by the six known device types. Each has already posted its
                    // result, so the status and banner follow that text.
                    _uiState.postValue(ReadingStatus.SUCCESSFUL)
                    bannerVisible.postValue(true)
                } catch (ex: BelnovelBluetoothException) {
                    // The error path shows the same no-reading message and current time as the
                    // empty-records case.
                    readingResultData.postValue(
                        ReadingResult(
                            record = VarArgResourceString(
                                R.string.replace,
                                screenData.noReadingMsg
                            ),
                            timeStamp = VarArgResourceString(
                                R.string.replace,
                                convertDateWithDeviceTimezone(Date())
                            )
                        )
                    )
                    _uiState.postValue(ReadingStatus.ERROR)
                    bannerVisible.postValue(true)
                    trackView(getTrackingString(R.string.screen_name_reading_error))
                    val screenName = getTrackingString(R.string.screen_name_reading_error)
                    // String concatenation turns a null part into "null". For example, message
                    // "Timeout" with error text "Try again" gives "Timeout Try again", while a
                    // null message gives "null Try again".
                    val errorMessage =
                        (ex.message + " " + connectedDeviceManager.connectedDeviceData?.readingErrorScreen?.readingErrorMsg)
                    trackEvents(
                        screenName = screenName,
                        event = getTrackingString(R.string.device_connectivity),
                        eventType = getTrackingString(R.string.reading_flow_take_a_reading_process),
                        eventDetails = getTrackingString(R.string.reading_flow_take_a_reading_failed),
                        errorMessage = errorMessage,
                        peripheral = peripheral
                    )
                }
            }
    }

    @VisibleForTesting
    fun trackEvents(
        screenName: String,
        event: String,
        eventType: String,
        eventDetails: String,
        errorMessage: String? = null,
        peripheral: BluetoothPeripheral? = null
    ) {
        val map = mutableMapOf(
            "event" to event,
            "event_type" to eventType,
            "event_detail" to eventDetails,
            "device_connectivity_total_device_count" to connectedDeviceManager.pairedDeviceCount.toString(),
            "device_connectivity_devices" to connectedDeviceManager.getTypeOfDevices()
        )
        peripheral?.let {
            // Locale.ROOT keeps lowercasing the same on every device locale. For example, an enum
            // name "WeightScale" becomes "weightscale".
            map["device_connectivity_device_type"] =
                it.type.name.lowercase(Locale.ROOT)
            // Manufacturer and model are each lowercased and joined with a space. For example,
            // "ACME" and "X1" give "acme x1".
            map["device_connectivity_device_brand_model"] = it.manufacturer.lowercase(Locale.ROOT) + " " + it.model.lowercase(Locale.ROOT)
        }
        errorMessage?.let {
            // Without an error message the key is left out, not sent as empty.
            map["error_message"] = errorMessage
        }
        trackingManager.trackEvent(screenName, map)
    }

    companion object {
        /**
         * Fixed at ERROR and never reassigned, so the sample data below always takes its ERROR
         * branches.
         */
        private var currentStatus: ReadingStatus = ReadingStatus.ERROR

        /**
         * A single space is placed between the two parts, and neither part is trimmed, so "A " and
         * "B" give "A  B".
         */
        fun joinManufacturerAndModel(manufacturer: String, model: String) =
            "$manufacturer $model"

        /**
         * The sample banner's close button does nothing, because the sample has no state to
         * update.
         */
        private val pairedBanner = BannerProps(
            type = BannerType.CHECK,
            message = VarArgResourceString(R.string.successfully_paired_device),
            onClosePress = ::doNothing
        )
        private fun doNothing() {}
        /**
         * 70 kg converted to pounds and rounded half up to two decimal places, one more decimal
         * than the live weight branch uses.
         */
        private val kilogramsAsPounds = Unit.Weight.Kilograms.convert(BigDecimal(70), Unit.Weight.Pounds)
            .setScale(2, RoundingMode.HALF_UP).toPlainString()
        /**
         * The timestamp is captured once, when the companion object is first initialised, so every
         * later call sees that same moment.
         */
        private val sampleResult: ReadingResult = ReadingResult(
            record = VarArgResourceString(R.string.reading_screen_inr, kilogramsAsPounds),
            timeStamp = VarArgResourceString(R.string.replace, convertDateWithDeviceTimezone(
                Date()
            ))
        )
        /**
         * Since currentStatus is ERROR, instructionLabel takes its "your reading" branch and
         * readingInstruction takes its power-button text.
         */
        private val mockInstructionData = ReadingInstructionData(
            bannerProps = pairedBanner,
            readingResult = sampleResult,
            model = VarArgResourceString(R.string.pairing_instruction_model_label, "RPM-BP100/H-BP100SBP"),
            title = VarArgResourceString(R.string.replace, joinManufacturerAndModel("Welch Allyn", "Blood Pressure Monitor")),
            imgUrl = null,
            instructionLabel = when (currentStatus) {
                ReadingStatus.ERROR -> VarArgResourceString(R.string.reading_screen_your_reading)
                else -> VarArgResourceString(R.string.replace, "To take a reading")
            },
            readingInstruction = when (currentStatus) {
                ReadingStatus.PROGRESS -> "Receiving Readings"
                else -> "Press the power button. Your blood pressure measurement will begin shortly. Please be still and quiet."
            },
            readingErrorMsg = "Unsuccessful reading",
            yourDeviceBtn = "Your Devices",
            retakeReadingBtn = "Retake Reading",
            continueButtonLabel = VarArgResourceString(R.string.reading_instruction_continue_btn_label),
            onTakeReading = ::ignoreScreenData,
            onYourDeviceClicked = ::ignoreScreenDataAgain,
            noReadingMsg = "Reading not captured",
        )
        /**
         * A no-op click handler for the sample data. The next function is a second, separate one.
         */
        private fun ignoreScreenData(it: ReadingInstructionData) {}

        private fun ignoreScreenDataAgain(it: ReadingInstructionData) {}

        /**
         * Returns the same single instance on every call, built when the companion was
         * initialised.
         */
        fun getMockData(): ReadingInstructionData = mockInstructionData
    }
}
