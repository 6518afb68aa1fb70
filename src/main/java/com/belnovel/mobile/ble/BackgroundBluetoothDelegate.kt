package com.belnovel.mobile.ble

import android.content.Context
import android.content.Intent
import com.polidea.rxandroidble2.RxBleClient
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * Scans in the background (through the system's PendingIntent scan, so it goes on while the app
 * sleeps) for the monitored peripherals, and pauses while a foreground operation runs.
 */
class BackgroundBluetoothDelegate internal constructor(
    context: Context,
    private val client: RxBleClient,
    private val sharedPrefsManager: BLESharedPrefsManager
) {
    private val platformScanner = BackgroundPeripheralScanner(context)
    private val peripheralsFlow = MutableStateFlow<Set<BluetoothPeripheral>>(sharedPrefsManager.passivePeripherals)
    private val foreground = MutableStateFlow(false)
    private val results = MutableSharedFlow<PeripheralScanResult>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Receives the system's scan results for the background scan. */
    val backgroundScanner = BackgroundScanner()

    inner class BackgroundScanner {
        fun onBackgroundScanResult(intent: Intent) {
            val known = peripherals
            client.backgroundScanner.onScanResultReceived(intent).forEach { scanResult ->
                PeripheralScanHelper.mapToPeripheralResult(scanResult, known)?.let { result ->
                    sharedPrefsManager.addKnownDevice(result.device.macAddress, result.peripheral)
                    results.tryEmit(result)
                }
            }
        }
    }

    /** The monitored peripherals. */
    val peripherals: Set<BluetoothPeripheral>
        get() = peripheralsFlow.value

    /** The devices found so far, by MAC address, of the monitored peripherals. */
    val monitoredDevices: Map<String, BluetoothPeripheral>
        get() = sharedPrefsManager.knownDevices.filterValues { it in peripherals }

    fun onPeripheralsChanged(peripherals: Set<BluetoothPeripheral>) {
        sharedPrefsManager.setPassivePeripherals(peripherals)
        peripheralsFlow.value = peripherals
    }

    fun onForegroundScanStart() {
        foreground.value = true
    }

    fun onForegroundScanStop() {
        foreground.value = false
    }

    /**
     * While collected: keeps the system scan running for the monitored peripherals (restarted when
     * they change, stopped during foreground operations) and emits what it finds.
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun scanResults(): Flow<PeripheralScanResult> =
        combine(BackgroundBluetoothDelegateSpecialInlinedMapClosure(peripheralsFlow), foreground) { filters, inForeground ->
            if (inForeground) emptyList() else filters
        }.onEach { filters ->
            if (filters.isEmpty()) platformScanner.stopScan() else platformScanner.startScan(filters)
        }.flatMapLatest { filters -> if (filters.isEmpty()) emptyFlow() else results }
            .onCompletion { platformScanner.stopScan() }
}
