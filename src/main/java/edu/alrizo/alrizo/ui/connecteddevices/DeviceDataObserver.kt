/*
 * Observes the view model's deviceData LiveData as Compose state and renders YourDeviceCompose
 * with each new value.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.livedata.observeAsState

class DeviceDataObserver(
    val model: ConnectedDevicesViewModel
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(composer: Composer, changed: Int) {
        val content = model.deviceData.observeAsState().value
        // Nothing is drawn until deviceData holds a non-null value.
        if (content != null) {
            YourDeviceCompose(content)
        }
    }
}
