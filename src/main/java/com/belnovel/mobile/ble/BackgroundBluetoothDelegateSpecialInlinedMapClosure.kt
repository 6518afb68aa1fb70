/*
 * Turns a flow of peripheral sets into a flow of native scan filter lists, one list per set. Each
 * collect starts a new upstream collection.
 */
package com.belnovel.mobile.ble

import android.bluetooth.le.ScanFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BackgroundBluetoothDelegateSpecialInlinedMapClosure(private val upstream: Flow<Set<BluetoothPeripheral>>) : Flow<List<ScanFilter>> {

    override suspend fun collect(collector: FlowCollector<List<ScanFilter>>) {
        // An empty set emits an empty list rather than being skipped.
        upstream.collect { peripherals: Set<BluetoothPeripheral> ->
            // Converts each peripheral into a native scan filter
            collector.emit(peripherals.map {
                with(PeripheralScanHelper) { it.toScanFilterBuilder().build().toNative() }
            })
        }
    }

}
