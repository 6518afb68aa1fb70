/*
 * Renders the onboarding step shown once a Bluetooth device has connected. It fills an
 * OnboardingDetails with localized strings, the view model's step list and device display name,
 * and a Finish action, then hands it to the onboarding component's step view. The view model is
 * the shared state: it supplies the steps and the name, and it ends the workflow when Finish is
 * tapped.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels.BluetoothDeviceSetupViewModel
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType

@Composable
internal fun BluetoothDeviceConnectedView(viewModel: BluetoothDeviceSetupViewModel, windowInsets: WindowInsetsCompat? = null) {
    // The onboarding component may be absent; then the safe call below skips rendering and the
    // screen stays empty.
    val componentAPI = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
    // The progress indicator appears only when there are at least two onboarding steps; with a
    // single step it is hidden.
    val detailsBuilder = IOnboardingComponentAPI.OnboardingDetails(
        currentStep = IOnboardingComponentAPI.OnboardingStep.BLE_DEVICE_CONNECTED,
        onboardingSteps = viewModel.onboardingSteps,
        headerTitle = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_title),
        headerImage = R.drawable.wp_connected_device,
        bodyCaption = LocalContext.current.getString(R.string.wp_bluetooth_device_connection_successful_body_caption),
        bodyContent = getConnectedBodyText(LocalContext.current, viewModel.getDeviceDisplayName()),
        positiveButtonText = LocalContext.current.getString(R.string.wp_generic_finish),
        positiveButtonAction = { onFinishClicked(viewModel) },
        showProgressIndicator = viewModel.onboardingSteps.size > 1
    )
    componentAPI?.OnboardingStepView(details = detailsBuilder, windowInsets = windowInsets)
}

private fun onFinishClicked(viewModel: BluetoothDeviceSetupViewModel) = viewModel.dismissWorkflow()

/**
 * Builds the success message, or returns an empty body instead of a partly filled sentence.
 */
private fun getConnectedBodyText(context: Context, deviceName: String?): String {
    // If the unwrapped device name is null, the body is empty even when a server is selected.
    val safeDeviceName = StringUtils.unwrap(deviceName) ?: return ""
    // Without a current server there is no brand name, so the body is also empty.
    val brandName = WebServer.currentServer?.myChartBrandName ?: return ""
    // Format arguments go in this order: device name, brand name, then the localized Track My
    // Health feature name.
    return context.getString(R.string.wp_bluetooth_device_connection_successful_body_content, safeDeviceName, brandName, BaseFeatureType.TRACK_MY_HEALTH.getName(context))
}
