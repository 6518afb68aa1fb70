package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class SmartDeviceSettingContent(
  private val state: State<SmartDeviceSettingViewModel.NotificationStatus?>,
  private val data: SmartDeviceSettingsData,
) {

  // Shows the toggle once notifications are authorised, otherwise the instructions to enable them.
  @Composable
  operator fun invoke() {
    // Nothing is drawn while the status is still null, so the screen stays empty until the status
    // is known.
    if (state.readValue() != null) {
      if (state.readValue() is SmartDeviceSettingViewModel.NotificationStatus.Authorised) {
        ToggleViewCompose(data)
      } else {
        SettingsInstructionsCompose(data.instructionData)
      }
    }
  }
}
