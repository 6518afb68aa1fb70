/*
 * Wraps an optional supported-device record as a two-argument composable function object that
 * shows the device view only when the record is present.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer

/**
 * Because data is a read-only property, a different device needs a new instance.
 */
class SupportedDeviceListItemContent(
    val data: SupportedDeviceData?,
) : Function2<Composer?, Int, Unit> {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // Nothing is shown until the device data is available.
        if (data != null) SupportedDeviceListComposeView(data)
    }
}
