/*
 * Builds the Bluetooth permissions step of onboarding and hands it to the onboarding component to
 * draw. The strings come from the current context, and the application name is inserted into the
 * body text. The continue button only calls the requestPermissions callback the caller passes in,
 * so the caller handles the permission result. If no onboarding component is registered, the ?.
 * call draws nothing.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.viewmodels.BluetoothDeviceSetupViewModel

/** A composable view that asks the user for Bluetooth permissions. */
@Composable fun BluetoothPermissionsView(
    requestPermissions: () -> Unit,
    viewModel: BluetoothDeviceSetupViewModel,
    windowInsets: WindowInsetsCompat? = null
){
    val onboardingStep = IOnboardingComponentAPI.OnboardingStep.BLE_PERMISSIONS
    // The step list also controls the progress indicator, which shows only when the list holds two
    // or more steps; a list with just this step shows no indicator.
    val onboardingSteps = viewModel.onboardingSteps
    val context = LocalContext.current
    val title = context.getString(R.string.wp_bluetooth_device_connection_title)
    val image = R.drawable.wp_scanning_device
    val conversationText = context.getString(R.string.wp_bluetooth_device_connection_permissions_body_caption)
    val conversationLearnMoreText = context.getString(
        R.string.wp_bluetooth_device_connection_permissions_body_content_android,
        MyChartManager.getApplicationName(context))
    val primaryButtonTitle = context.getString(R.string.wp_generic_continue)
    val onPrimaryButtonClicked: () -> Unit = {
        requestPermissions.invoke()
    }
    val onNavIconClicked: () -> Unit = {
        viewModel.dismissWorkflow()
    }
    val onHardwareBackPressed: () -> Unit = {
        viewModel.dismissWorkflow()
    }
    // Because this is true, backButtonAction is null and onNavIconClicked is never used, so on
    // this screen only the system back path dismisses the workflow.
    val hideNavIcon = true

    // All other details keep their defaults.
    val onboardingDetails = IOnboardingComponentAPI.OnboardingDetails(
        currentStep = onboardingStep,
        onboardingSteps = onboardingSteps,
        headerTitle = title,
        headerImage = image,
        bodyCaption = conversationText,
        bodyContent = conversationLearnMoreText,
        positiveButtonText = primaryButtonTitle,
        positiveButtonAction = onPrimaryButtonClicked,
        backButtonAction = if (hideNavIcon) null else onNavIconClicked,
        systemBackButtonAction = onHardwareBackPressed,
        showProgressIndicator = onboardingSteps.size > 1
    )

    // The lookup is by key and interface class and may return null.
    val onboardingComponentAPI = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
    onboardingComponentAPI?.OnboardingStepView(onboardingDetails, windowInsets)
}
