/*
 * Logs that background scanning has stopped. It then runs a follow-up step built from the manager
 * on the main dispatcher, and does the same whether or not an error is passed in.
 */
package com.belnovel.mobile.ble

import com.belnovel.common.BelnovelLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class PassiveBluetoothManagerObservableClosure2x3(private val manager: PassiveBluetoothManager) :
    suspend (FlowCollector<PeripheralScanResult>, Throwable?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<PeripheralScanResult>, e: Throwable?) {
        BelnovelLog.i("Stopped Background Scanning")
        withContext(Dispatchers.Main, PassiveBluetoothManagerObservableClosure2x3x1(manager))
    }
}
