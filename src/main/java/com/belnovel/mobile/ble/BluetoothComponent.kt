package com.belnovel.mobile.ble

/**
 * The Bluetooth side of the SDK: the request executor that runs scans, pairings and readings one
 * at a time, and the delegate that scans for monitored peripherals in the background.
 */
interface BluetoothComponent {
    val requestExecutor: RxBluetoothModule.RequestExecutor
    val backgroundDelegate: BackgroundBluetoothDelegate
}
