package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.belnovel.common.BelnovelLog
import com.belnovel.common.WeakReferenceDelegate
import com.belnovel.mobile.Session
import com.belnovel.mobile.User
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.record.Record
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * A Singleton instance responsible for managing bluetooth devices. This includes both setting the desired
 * peripherals to scan for, as well as providing callbacks on Bluetooth related Events.
 *
 * WARNING: Initializing this class will start a scanning process.
 */
class PassiveBluetoothManager private constructor(
    context: Context,
    internal val bluetoothComponent: BluetoothComponent,
    internal val session: Session = Session.getInstance(context),
    scope: CoroutineScope = CoroutineScope(SupervisorJob() + BluetoothDispatchers.bluetooth)
) {

    /**
     * Represents the Bluetooth Listener
     * Callbacks occur on the UI thread
     */
    interface BluetoothListener {
        /**
         * Called when a Peripheral is discovered in the background
         * @param peripheral
         * The Peripheral Discovered
         *
         * @param bluetoothDevice
         * The Discovered BluetoothDevice
         */
        fun onPeripheralDiscovered(peripheral: BluetoothPeripheral, bluetoothDevice: BluetoothDevice)

        /**
         * Called when a Peripheral is read successfully
         * @param peripheral
         * The Peripheral Discovered
         *
         * @param bluetoothDevice
         * The Discovered and Read BluetoothDevice
         *
         * @param recordsCreated
         * Any Records created as a result of this reading
         */
        fun onSuccess(peripheral: BluetoothPeripheral, bluetoothDevice: BluetoothDevice, recordsCreated: List<Record>)

        /**
         * Called when a error occurs with reading the peripheral
         * @param peripheral
         * The Peripheral Discovered
         *
         * @param bluetoothDevice
         * The Discovered and Read BluetoothDevice
         *
         * @param bluetoothError
         * Any Errors that occurred with the reading.
         */
        fun onFail(peripheral: BluetoothPeripheral, bluetoothDevice: BluetoothDevice, bluetoothError: BluetoothError)

        /**
         * Called when the SDK begins scanning in the background
         *
         * @param monitoredPeripherals
         * The Set that will be scanned for in the background
         */
        fun onBackgroundScanStart(monitoredPeripherals: Set<BluetoothPeripheral>)

        /**
         * Called when the SDK has stopped background scanning
         */
        fun onBackgroundScanStop()
    }

    /**
     * The Bluetooth Listener. Will be attached as a WeakReference.
     */
    var bluetoothListener: BluetoothListener? by WeakReferenceDelegate()
    /**
     * Child of the outer scope's job, so cancelling the outer scope also cancels readings, while
     * the SupervisorJob keeps one failed reading from cancelling the others or the scan.
     */
    internal val readingScope = CoroutineScope(SupervisorJob(scope.coroutineContext[Job]))

    /**
     * Lazy so the flow is built on first collection in init, after the listener delegate and
     * reading scope are initialized.
     */
    private val observable: Flow<PeripheralScanResult> by lazy {
        bluetoothComponent.backgroundDelegate.scanResults()
            .onEach { result ->
                BelnovelLog.i("Peripheral Discovered while scanning in the background")
                BelnovelLog.d(result.toString())
                // Listener callbacks are switched to the main thread because the scan flow runs on
                // the bluetooth dispatcher and the interface promises UI-thread callbacks.
                withContext(Dispatchers.Main) {
                    bluetoothListener?.onPeripheralDiscovered(result.peripheral, result.device.bluetoothDevice)
                }
            }
            .onStart {
                BelnovelLog.i("Starting Background Scanning")
                withContext(Dispatchers.Main) {
                    // Reports the peripheral set as it is when collection begins; later changes
                    // through passivePeripherals are not re-announced here.
                    bluetoothListener?.onBackgroundScanStart(bluetoothComponent.backgroundDelegate.peripherals)
                }
            }
            .onCompletion(PassiveBluetoothManagerObservableClosure2x3(this@PassiveBluetoothManager))
            .onEach(PassiveBluetoothManagerObservableClosure2x4(this@PassiveBluetoothManager))
    }

    init {
        // Constructing the manager starts collection at once, so getting the instance begins
        // background scanning; collection lasts as long as the outer scope.
        scope.launch {
            observable.collect {
                BelnovelLog.i("Passive Bluetooth Peripheral Scan")
            }
        }
    }

    /**
     * The set of peripherals currently being monitored by the SDK. Setting it replaces the
     * peripherals to be scanned for in the background.
     */
    var passivePeripherals: Set<BluetoothPeripheral>
        get() = bluetoothComponent.backgroundDelegate.peripherals
        set(value) {
            // The default user cannot change monitored peripherals; the call is ignored with a
            // warning and the current set is left as it is.
            if (User.DEFAULT_USER == session.user) {
                BelnovelLog.w("Default user cannot perform this action")
                return
            }

            bluetoothComponent.backgroundDelegate.onPeripheralsChanged(value)
        }

    /**
     * A listing of the peripherals and their bluetooth devices currently being monitored by the SDK
     */
    fun getMonitoredDevices(): Map<String, BluetoothPeripheral> {
        return bluetoothComponent.backgroundDelegate.monitoredDevices
    }

    /**
     * Tells the background delegate first and then drops in-flight background readings, so they do
     * not compete with the foreground operation.
     */
    internal fun onForegroundOperationStart() {
        bluetoothComponent.backgroundDelegate.onForegroundScanStart()
        // Cancels only the children, not the reading scope's own job, so new background readings
        // can still be launched once the foreground operation ends.
        readingScope.coroutineContext.cancelChildren(
            CancellationException("Foreground operation starting. Cancelling all background readings")
        )
    }

    internal fun onForegroundOperationStopped() {
        bluetoothComponent.backgroundDelegate.onForegroundScanStop()
    }

    companion object {
        @JvmStatic
        @Deprecated(
            message = "Please replace with PassiveBluetoothManager.getInstance(Context)",
            replaceWith = ReplaceWith("PassiveBluetoothManager.getInstance(Context)")
        )
        fun getInstance(): PassiveBluetoothManager {
            val context = BelnovelMobile.getApplicationContext()
            return getInstance(context)
        }

        @Volatile
        private var sharedInstance: PassiveBluetoothManager? = null
        /**
         * Accesses the Singleton Instance of this class
         */
        @JvmStatic
        fun getInstance(context: Context): PassiveBluetoothManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from both creating it.
            return sharedInstance ?: synchronized(this) {
                // Only the first context passed is used; later calls return the existing instance
                // and ignore their context argument.
                sharedInstance ?: PassiveBluetoothManager(context, BelnovelBluetoothInitializer.bluetoothComponent).also {
                    sharedInstance = it
                }
            }
        }
    }
}
