/*
 * Keeps each device's stored glucose anchor at the highest sequence number seen so far, after
 * every batch of readings.
 */
package com.belnovel.mobile.ble

import kotlin.math.max

internal class AnchorSaver(private val controller: RxBluetoothSIGBloodGlucoseController) :
    (List<BLEStandard.Glucose.GlucoseReading>) -> Unit {
    override fun invoke(readings: List<BLEStandard.Glucose.GlucoseReading>) {
        val anchor = controller.sharedPrefsManager.getAnchorForDevice(controller.bluetoothDevice.macAddress)
        // The anchor never moves back: stored 12 with batch maximum 9 keeps 12, and an empty batch
        // counts as 0.
        controller.sharedPrefsManager.saveAnchorForDevice( controller.bluetoothDevice.macAddress, max(anchor, readings.maxOfOrNull { it.sequenceNumber } ?: 0))
    }
}
