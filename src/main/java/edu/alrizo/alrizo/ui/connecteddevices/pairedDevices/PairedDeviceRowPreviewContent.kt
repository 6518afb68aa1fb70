/*
 * Wraps a PairedPeripheral as a composable lambda so a preview can render one PairedDeviceRow for
 * it; the peripheral is fixed at construction.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pairedDevices

import androidx.compose.runtime.Composable

import edu.alrizo.alrizo.ui.connecteddevices.PairedPeripheral

/**
 * Preview content for [PairedDeviceRowPreview]: renders a single [PairedDeviceRow].
 */
class PairedDeviceRowPreviewContent(
    private val peripheral: PairedPeripheral
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PairedDeviceRow(peripheral)
    }
}
