/*
 * Receives broadcasts from background Bluetooth scans and hands matching ones to the shared
 * background scanner, logging scan failures instead of letting them escape.
 */
package com.belnovel.mobile.ble

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.belnovel.common.BelnovelLog

class BackgroundBluetoothScanReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_READ = "read_from_peripheral"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action, or none, are ignored.
        if (ACTION_READ == intent.action) {
            try {
                BelnovelBluetoothInitializer.bluetoothComponent.backgroundDelegate.backgroundScanner.onBackgroundScanResult(intent)
            } catch (throwable: BleScanException) {
                BelnovelLog.e(throwable)
            }

        }
    }

}
