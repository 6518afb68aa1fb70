/*
 * Renders the Bluetooth scanning step of a device onboarding flow in Compose and connects its
 * buttons to the setup view model. BluetoothDeviceScanningView builds an OnboardingDetails record
 * and hands it to the onboarding component API. It passes BodyContentView as the body, which
 * switches between a live device list and a connecting message according to the view model's
 * scanning flow. A remembered Boolean state controls a modal bottom sheet: the negative button
 * sets it true, and dismissing the sheet sets it false. TroubleshootingView lays out tips, a
 * scaled badge and support buttons that launch dial or email intents, and both back actions end in
 * disconnectDevice.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtils

import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels.BluetoothDeviceSetupViewModel
import epic.mychart.android.library.prelogin.WebServer

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BluetoothDeviceScanningView(
    viewModel: BluetoothDeviceSetupViewModel,
    windowInsets: WindowInsetsCompat? = null
) {
    // The lambda is remembered per view model, so the same instance is reused until viewModel
    // changes; SideEffect runs it after every successful recomposition, so startScanning is called
    // again each time this composable recomposes, not only once.
    val state1: () -> Unit = remember(viewModel) { { viewModel.startScanning() } }
    SideEffect(state1)

    // skipPartiallyExpanded makes the sheet open straight to its fully expanded state instead of
    // stopping at a half height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Remembered across recompositions and starts hidden; only openBottomSheet and the sheet's
    // dismiss callback change it.
    val showBottomSheet = remember { mutableStateOf(false) }
    // True while the view model reports a selected device, which is read below to decide whether
    // the troubleshooting button appears.
    val connectingToDevice = viewModel.hasSelectedDeviceState.collectAsStateWithLifecycle()
    // Both contact values are null when there is no current server, and they are passed down to
    // the sheet content unchanged.
    val supportEmail = WebServer.currentServer?.supportEmailAddress
    val supportPhone = WebServer.currentServer?.supportPhoneNumber
    val context = LocalContext.current

    // The details are rebuilt on each recomposition, so the negative button text follows the
    // latest value of connectingToDevice.
    val details = IOnboardingComponentAPI.OnboardingDetails(
        currentStep = IOnboardingComponentAPI.OnboardingStep.BLE_SCANNING,
        onboardingSteps = viewModel.onboardingSteps,
        headerTitle = context.getString(R.string.wp_bluetooth_device_connection_title),
        headerImage = R.drawable.wp_scanning_device,
        bodyContentView = { BodyContentView(LocalContext.current, viewModel) },
        positiveButtonText = context.getString(R.string.wp_generic_continue),
        // The troubleshooting button is shown only while no device is being connected.
        negativeButtonText = if (!readStateFlag(connectingToDevice)) context.getString(R.string.wp_bluetooth_device_connection_open_troubleshooting_button) else null,
        positiveButtonAction = { startBluetoothScan(viewModel, context) },
        negativeButtonAction = { openBottomSheet(showBottomSheet) },
        backButtonAction = { onDisconnectRequested(viewModel) },
        systemBackButtonAction = { onDisconnectConfirmed(viewModel) },
        showProgressIndicator = viewModel.onboardingSteps.size > 1
    )

    Scaffold { paddingValues ->
        val api = ComponentAPIProvider.Companion.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
        api?.OnboardingStepView(details, windowInsets)

        if (isSheetVisible(showBottomSheet)) {
            // The sheet is composed only while the flag is true; onDismissRequest clears the flag,
            // which removes the sheet on the next recomposition.
            ModalBottomSheet(
                onDismissRequest = { writeSheetVisible(showBottomSheet, false) },
                modifier = Modifier.padding(paddingValues),
                sheetState = sheetState,
                sheetMaxWidth = Dp.Unspecified
            ) {
                ScanningSheetContent(supportEmail, supportPhone)
            }
        }
    }
}

@Composable
internal fun BodyContentView(context: Context, viewModel: BluetoothDeviceSetupViewModel) {
    val isScanning = viewModel.scanningState.collectAsStateWithLifecycle()
    // While scanning, the generic scanning text and the device list are shown; once scanning is
    // false, the text is formatted with the selected device's display name instead and the list is
    // dropped.
    val bodyText: String = if (isStateTrue(isScanning)) {
        context.getString(R.string.wp_bluetooth_device_connection_scanning_text)
    } else {
        context.getString(R.string.wp_bluetooth_device_connection_connecting_to_device_text, viewModel.getDeviceDisplayName())
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MyChartText(bodyText, fontRamp = FontRamp.H2)
        if (isStateTrue(isScanning)) {
            BluetoothDeviceListView(viewModel)
        }
    }
}

private fun onDisconnectConfirmed(viewModel: BluetoothDeviceSetupViewModel) {
    disconnectDevice(viewModel)
}

@Composable
internal fun TroubleshootingView(context: Context, supportEmail: String?, supportPhone: String?) {
    val headerText: String = context.getString(R.string.wp_bluetooth_device_connection_troubleshooting_title)
    val compatibilityText: String = context.getString(R.string.wp_bluetooth_device_connection_troubleshooting_tips)
    // The compatibility description is formatted with the application name reported by
    // MyChartManager.
    val description: String = context.getString(R.string.wp_bluetooth_device_connection_troubleshooting_compatibility, MyChartManager.getApplicationName(context))

    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .fillMaxSize()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MyChartText(headerText, Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 12.dp), FontRamp.H1, TextAlign.Center)
        MyChartText(compatibilityText, Modifier.padding(top = 12.dp, bottom = 4.dp))
        MyChartText(description, Modifier.padding(top = 4.dp))
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Fit the badge at 75dp tall, shrinking it when it would overflow the available width
            val aspectRatio: Float = UiUtils.getAspectRatio(context, R.drawable.works_with_mychart)
            // Subtracts 48dp from the box's constraint width; for example, a 300dp maxWidth leaves
            // 252dp for the badge.
            val maxWidth = this.maxWidth - 48.dp
            val calculatedWidth = 75.dp * aspectRatio
            // With aspect ratio 4 and 252dp available, 75dp × 4 = 300dp overflows, so the width
            // becomes 252dp and the height 252 / 4 = 63dp; with ratio 2, 150dp fits, giving 150 ×
            // 75dp.
            val computedHeight = if (calculatedWidth > maxWidth) maxWidth / aspectRatio else 75.dp
            val finalWidth = if (calculatedWidth > maxWidth) maxWidth else calculatedWidth

            Image(
                painter = painterResource(R.drawable.works_with_mychart),
                contentDescription = null,
                modifier = Modifier.width(finalWidth).height(computedHeight),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop,
                alpha = 1.0f
            )
        }
        // The support heading appears when either contact value is non-empty; otherwise a single
        // line refers the user to their organization.
        if (!supportEmail.isNullOrEmpty() || !supportPhone.isNullOrEmpty()) {
            MyChartText(
                context.getString(R.string.wp_bluetooth_device_connection_troubleshooting_support_options),
                Modifier.padding(top = 0.dp, bottom = 20.dp)
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Each button is added only when StringUtils.unwrap returns non-null, so a blank
                // or missing value yields no button.
                val unwrappedEmail: String? = StringUtils.unwrap(supportEmail)
                if (unwrappedEmail != null) {
                    EmailButton(unwrappedEmail)
                }
                val unwrappedPhone: String? = StringUtils.unwrap(supportPhone)
                if (unwrappedPhone != null) {
                    PhoneButton(unwrappedPhone)
                }
            }
        } else {
            MyChartText(
                context.getString(R.string.wp_bluetooth_device_connection_troubleshooting_contact_your_organization),
                Modifier.padding(top = 0.dp, bottom = 8.dp)
            )
        }
        Spacer(modifier = Modifier.height(32.dp))
    }
}

@Composable
private fun EmailButton(supportEmail: String) {
    // The factory runs when the view is first created, so the button keeps the address it was
    // built with.
    AndroidView(
        factory = { context: Context -> createEmailButton(supportEmail, context) },
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 4.dp)
    )
}

private fun createEmailButton(supportEmail: String, context: Context): CoreButton {
    return CoreButton(context).apply {
        this.setIcon(R.drawable.wp_icon_email)
        this.setText(supportEmail)
        this.setTone(ButtonTone.NEUTRAL)
        // The click listener is registered through InstrumentationCallbacks rather than directly
        // on the button, and the listener calls sendEmail.
        InstrumentationCallbacks.setOnClickListenerCalled(this, View.OnClickListener { view -> sendEmail(supportEmail, context, view) })
    }
}

private fun sendEmail(supportEmail: String, context: Context, view: View) {
    // SENDTO with a bare mailto: URI limits the chooser to email apps, and the address goes in
    // EXTRA_EMAIL as a one-element array; startActivity throws if no app can handle the intent.
    val intent = Intent("android.intent.action.SENDTO")
    intent.setData(Uri.parse("mailto:"))
    intent.putExtra("android.intent.extra.EMAIL", arrayOf(supportEmail))
    context.startActivity(intent)
}

@Composable
private fun PhoneButton(supportPhone: String) {
    AndroidView(
        factory = { context: Context -> createPhoneButton(supportPhone, context) },
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 4.dp)
    )
}

private fun createPhoneButton(supportPhone: String, context: Context): CoreButton {
    return CoreButton(context).apply {
        this.setIcon(R.drawable.wp_icon_call)
        this.setText(supportPhone)
        this.setTone(ButtonTone.NEUTRAL)
        InstrumentationCallbacks.setOnClickListenerCalled(this, View.OnClickListener { view -> dialPhoneNumber(supportPhone, context, view) })
    }
}

private fun dialPhoneNumber(supportPhone: String, context: Context, view: View) {
    // DIAL opens the dialer with the number filled in but does not place the call, so no call
    // permission is needed.
    val intent = Intent("android.intent.action.DIAL")
    // The number is appended as-is after tel:, without any formatting or encoding.
    intent.setData(Uri.parse("tel:" + supportPhone))
    context.startActivity(intent)
}

private fun isStateTrue(state: State<Boolean>): Boolean {
    return state.value
}

private fun openBottomSheet(state: MutableState<Boolean>) {
    writeSheetVisible(state, true)
}

private fun onDisconnectRequested(viewModel: BluetoothDeviceSetupViewModel) {
    disconnectDevice(viewModel)
}

/**
 * Shared with other code in this module so that the sheet's visibility is read and written through
 * one pair of functions.
 */
internal fun isSheetVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun readStateFlag(state: State<Boolean>): Boolean {
    return state.value
}

internal fun writeSheetVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun startBluetoothScan(viewModel: BluetoothDeviceSetupViewModel, context: Context) {
    // Despite the wrapper's name, this connects the already selected device using the given
    // context rather than starting a scan.
    viewModel.connectSelectedDevice(context)
}

private fun disconnectDevice(viewModel: BluetoothDeviceSetupViewModel) {
    // The selected device is read once, so the null check and the disconnect use the same value.
    val selectedDevice = viewModel.selectedDevice
    if (selectedDevice != null) {
        BluetoothDeviceManager.disconnect(selectedDevice)
    }
    // The workflow is dismissed even when no device was selected, so both back actions always
    // leave the flow.
    viewModel.dismissWorkflow.invoke()
}
