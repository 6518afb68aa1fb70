/*
 * Renders YourDeviceCompose with the same YourDeviceScreenData given at construction.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

class YourDevicePreviewContent(
    val data: YourDeviceScreenData
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(composer: Composer, changed: Int) {
        YourDeviceCompose(data)
    }
}
