/*
 * Runs a three-step INR meter setup flow: a primer, an encryption-key scan, and pairing. Each
 * getter builds a display model from the connected device's inr data. Each model carries an
 * ActionButton whose actionView names the current step, and pressing it calls onAdvanceView to
 * choose the next step. Camera access is checked before the QR scanner is launched, and denials
 * are counted in UserPreferences to decide between prompting again and pointing to settings. The
 * host must pass permission results to resolveCameraPermissionResult and the scanner's returned
 * intent to onEncryptionResult.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.ActionButton
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.INRInstructionModel
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.INRPanelModel
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.INRPrimerModel
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.PanelType
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.qrScanner.QRScannerActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.UserPreferences
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject

/**
 * Hilt injects this ViewModel, and the identity and patient from IdentityManager are passed up to
 * BasePatientViewModel at construction.
 */
@HiltViewModel
class INRViewModel @Inject constructor(
    application: Application,
    identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val connectedDeviceManager: ConnectedDeviceManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.getPatient()) {

    // regular updates to the view, view-to-view
    sealed class ViewState {
        /**
         * Each state is both a screen and, as ActionButton.actionView, the step whose button was
         * pressed, so onAdvanceView maps the current step to the next action.
         */
        object Primer: ViewState()
        object Encryption: ViewState()
        object Pairing: ViewState()
    }

    /**
     * This one-shot event is posted only for Pairing, which tells the observer to leave this flow.
     */
    internal val navigateTo = MutableLiveData<SingleLiveEvent<ViewState>>()
    /**
     * This is set with value, not postValue, so every caller that changes it must run on the main
     * thread.
     */
    internal val viewState = MutableLiveData<ViewState>()
    /**
     * This event fires only when the camera permission is missing, and the observer is expected to
     * show the system permission prompt.
     */
    internal val cameraPermissionRequest = MutableLiveData<SingleLiveEvent<Boolean>>()

    // data retrieved from scanning
    @VisibleForTesting
    var encryptionResultKey: String = "QR"
    /**
     * This stays empty until a scan of at least four characters arrives in onEncryptionResult.
     */
    var encryptionKey: String = ""

    /**
     * This dialog is shown instead of the system prompt after repeated denials, and its positive
     * button calls launchSettings.
     */
    private val cameraPermissionDialog =
        AppAlertDialog(true).setTitle(R.string.camera_permission).setMessage(R.string.camera_permission_message)
            .setPositiveButton(R.string.fragment_profile_settings, this::launchSettings).setNegativeButton(R.string.cancel)

    /**
     * The order matters: Primer is set before the permission check, so observers have a screen
     * before any prompt event arrives.
     */
    init {
        viewState.value = ViewState.Primer
        requestCameraPermission()
        trackView2(getTrackingString(R.string.inr_device_primer))
    }

    /**
     * The package: URI sends the user to this app's own details page in system settings.
     */
    fun launchSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + getApplication<Application>().packageName)
        onNewIntent(AppIntent(intent, null, false, true))
    }

    fun getCameraPermissionRequest(): LiveData<SingleLiveEvent<Boolean>> {
        return cameraPermissionRequest
    }

    /**
     * This returns null when there is no device data or no inr section. The button is tagged
     * Primer, so pressing it moves the view to Encryption.
     */
    fun getINRPrimerModel(): INRPrimerModel? {
        val connectedDeviceData = connectedDeviceManager.getConnectedDeviceData()
        val inrInstructions = connectedDeviceData?.inr ?: return null

        return INRPrimerModel(inrInstructions.startPageTitle, inrInstructions.startPageBody, inrInstructions.backButton, inrInstructions.upAndDownButtons, inrInstructions.selectionButtons,
            ActionButton(inrInstructions.getStartedButton, ViewState.Primer, { this.onAdvanceView(it) }))
    }

    /**
     * The four panels are in display order, and the last is the QR panel. The button is tagged
     * Encryption, so pressing it starts the camera check and scan.
     */
    fun getINREncryptionModel(): INRInstructionModel? {
        val connectedDeviceData = connectedDeviceManager.getConnectedDeviceData()
        val inrInstructions = connectedDeviceData?.inr ?: return null

        return INRInstructionModel(inrInstructions.step1Of2, inrInstructions.encryptionKeyTitle, inrInstructions.encryptionKeyBody,
            listOf(
                INRPanelModel(inrInstructions.encKeyStepA, PanelType.Blank, null, 0, true),
                INRPanelModel(inrInstructions.encKeyStepB, PanelType.Copy, listOf(
                    inrInstructions.listTest,
                    inrInstructions.listMyResults,
                    inrInstructions.listReminders,
                    inrInstructions.listSettings,
                    inrInstructions.listOther), 4, false),
                INRPanelModel(inrInstructions.encKeyStepC, PanelType.Copy, listOf(
                    inrInstructions.listAbout,
                    inrInstructions.listClearMemory,
                    inrInstructions.listMeterLog,
                    inrInstructions.listDisplayTest,
                    inrInstructions.listFirmwareUpdate), 0, true),
                INRPanelModel(inrInstructions.encKeyStepD, PanelType.QR, null, 0, true)
            ),
            ActionButton(inrInstructions.continueButton, ViewState.Encryption, { this.onAdvanceView(it) }))
    }

    /**
     * The last panel is a Save panel that also carries the settings and save texts. The button is
     * tagged Pairing, so pressing it posts navigateTo.
     */
    fun getINRPairingModel(): INRInstructionModel? {
        val connectedDeviceData = connectedDeviceManager.getConnectedDeviceData()
        val inrInstructions = connectedDeviceData?.inr ?: return null

        return INRInstructionModel(inrInstructions.step2Of2, inrInstructions.pairingTitle, inrInstructions.pairingBody,
            listOf(
                INRPanelModel(inrInstructions.paringStepA, PanelType.Blank, null, 0, true),
                INRPanelModel(inrInstructions.pairingStepB, PanelType.Copy, listOf(
                    inrInstructions.listTest,
                    inrInstructions.listMyResults,
                    inrInstructions.listReminders,
                    inrInstructions.listSettings), 3, false),
                INRPanelModel(inrInstructions.pairingStepC, PanelType.Copy, listOf(
                    inrInstructions.listSetTargets,
                    inrInstructions.listBeeperVolume,
                    inrInstructions.listDisplayBrightness,
                    inrInstructions.listButtonClick,
                    inrInstructions.listDataTransfer),4, true),
                INRPanelModel(inrInstructions.pairingStepD, PanelType.Save, listOf(
                    inrInstructions.listNone,
                    inrInstructions.listBluetooth,
                    inrInstructions.listUsb), 1, true, settingsText = inrInstructions.listSettings, saveText = inrInstructions.save)
            ),
            ActionButton(inrInstructions.continueButton, ViewState.Pairing, { this.onAdvanceView(it) }))
    }

    fun getNavigateTo(): LiveData<SingleLiveEvent<ViewState>> {
        return navigateTo
    }

    fun getViewState(): LiveData<ViewState> {
        return viewState
    }

    @VisibleForTesting
    fun hasCameraPermission(): Boolean {
        // This reads the current runtime grant each time, so a permission changed in settings is
        // seen on the next press.
        return ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    @VisibleForTesting
    fun onAdvanceView(action: ActionButton) {
        // The when is exhaustive over the sealed ViewState, so adding a state forces a branch to
        // be added here.
        when(action.actionView) {
            ViewState.Primer -> {
                viewState.value = ViewState.Encryption
                trackView2(getTrackingString(R.string.inr_device_encryption))
            }
            ViewState.Encryption -> {
                // The scanner gets the result key plus title and body texts, and is started with
                // request code 130. The view only changes later, in onEncryptionResult.
                if(hasCameraPermission()) {
                    val extras = Bundle()
                    extras.putString("QR_SCANNER_SCANID", encryptionResultKey)
                    extras.putString("QR_SCANNER_TITLE", connectedDeviceManager.getConnectedDeviceData()?.inr?.scanQrTitle)
                    extras.putString("QR_SCANNER_BODY", connectedDeviceManager.getConnectedDeviceData()?.inr?.scanQrBody)
                    launchActivityIntent(QRScannerActivity::class.java, null, extras, false, 130)
                    trackView2(getTrackingString(R.string.inr_device_qr_scanner))
                } else {
                    // A count of 2 or more shows the settings dialog, while a count of 0 or 1
                    // raises another permission request event.
                    if (UserPreferences(getApplication()).getCameraDenialCount() > 1) {
                        showAppDialog(cameraPermissionDialog)
                    } else {
                        requestCameraPermission()
                    }
                }

            }
            // postValue is used here, so the event may be delivered after the current main-thread
            // work finishes.
            ViewState.Pairing -> navigateTo.postValue(SingleLiveEvent(ViewState.Pairing))
        }
    }

    /**
     * The extra is read under encryptionResultKey. A missing intent, a missing extra or a value
     * shorter than four characters changes nothing, and the view stays on Encryption.
     */
    fun onEncryptionResult(intent: Intent?) {
        intent?.getStringExtra(encryptionResultKey)?.takeIf { it.length >= 4 }?.let {
            // drop the last four characters of the scanned value
            encryptionKey = it.substring(0, it.length - 4)
            // For example, a scanned "ABCD1234" stores "ABCD" and then switches to Pairing.
            viewState.value = ViewState.Pairing
            trackView2(getTrackingString(R.string.inr_device_pairing))
        }
    }

    /**
     * This forwards the name straight to TrackingManager and is the only tracking path in this
     * ViewModel.
     */
    fun trackView2(viewName: String) {
        trackingManager.trackView(viewName)
    }

    @VisibleForTesting
    fun requestCameraPermission() {
        // When permission is already granted, no event is emitted and the observer sees nothing.
        if (!hasCameraPermission()) {
            cameraPermissionRequest.value = SingleLiveEvent(true)
        }
    }

    fun resolveCameraPermissionResult(grantedResult: IntArray) {
        // An empty array, which comes from a cancelled request, counts as a denial, and only the
        // first entry is checked.
        if (grantedResult.isEmpty() || grantedResult[0] != PackageManager.PERMISSION_GRANTED) {
            // The count is read and then written back one higher, so each denied result adds
            // exactly one.
            val denialCount = UserPreferences(getApplication()).cameraDenialCount
            UserPreferences(getApplication()).cameraDenialCount = denialCount + 1
        }
    }

    companion object {

        /**
         * This model uses fixed English strings rather than device data, and its button's action
         * does nothing.
         */
        private val encryptionKeyInstructions = INRInstructionModel("Step 1 of 2", "How to get the Encryption Key", "Complete steps below to obtain Encryption Key on your INR meter.",
        listOf(
            INRPanelModel("a. Power on <b>INR <b>meter", PanelType.Copy, listOf("Word", "Another Word", "last word"), 1, true),
            INRPanelModel("a. Power on <b>INR <b>meter", PanelType.Copy, listOf("Word", "Another Word", "MoreWords", "last word"), 0, true)
        ),
        ActionButton("Continue", ViewState.Primer, { } )
        )

        /**
         * This returns the same shared instance on every call.
         */
        fun getPageModel(): INRInstructionModel {
            return encryptionKeyInstructions
        }
    }
}
