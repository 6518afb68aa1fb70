package com.belnovel.mobile.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.annotation.RequiresPermission
import com.belnovel.mobile.Session
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.auth.PackageAccessException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Controller class for Belnovel SDK operations when working with Bluetooth peripherals. This class
 * includes methods for pairing a peripheral to a user account and for reading its data.
 */
class BluetoothPeripheralController(
        internal val context: Context,
        private val session: Session,
        private val scope: CoroutineScope,
        private val bluetoothDispatcher: CoroutineDispatcher
){

    /**
     * The secondary constructor takes the session for the given context and runs Bluetooth work on
     * the shared Bluetooth dispatcher; the default scope uses a SupervisorJob, so one failed
     * operation does not cancel the scope for later ones.
     */
    @Suppress("KotlinConstantConditions")
    @JvmOverloads
    constructor(context: Context = BelnovelMobile.getApplicationContext(),
                scope: CoroutineScope = CoroutineScope(SupervisorJob() + BluetoothDispatchers.bluetooth)) : this(context,
        Session.getInstance(context),
        scope,
        BluetoothDispatchers.bluetooth)

    internal var bluetoothRequest: Job? = null

    /**
     * Cancels any active Bluetooth operation
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun cancel(){
        // Cancelling the stored job still triggers its completion handler, which informs the
        // listener.
        bluetoothRequest?.cancel()
    }

    /**
     * Determines whether this Controller currently has an unfinished or pending operation
     *
     * @return `true` if an operation is in progress; `false` otherwise
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun operationInProgress(): Boolean{
        // A finished or cancelled job counts as not in progress, so a new operation may start
        // after it.
        return bluetoothRequest != null && bluetoothRequest?.isActive ?: false
    }

    /**
     * Scans for the peripheral, then pairs to it. The listener is notified on the main thread.
     *
     * @param peripheral The [BluetoothPeripheral] the user will be attempting to pair to their Belnovel Account
     * @param listener The [BluetoothPeripheralControllerListener] that will handle interaction and be notified of the result of the pairing.
     *
     * @return `true` if this operation is started, `false` otherwise
     *
     * NOTE that even if successful, notification will occur via the listener
     *
     * @see BluetoothPeripheralControllerListener
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun pairPeripheral(peripheral: BluetoothPeripheral, listener: BluetoothPeripheralControllerListener?): Boolean{
        // Only one operation runs per controller at a time; a second pair or read request while
        // the stored job is still active is refused without launching anything or notifying the
        // listener.
        if(operationInProgress()){
            return false
        }
        // With no signed-in user the operation is never started, yet the listener is still
        // notified through a coroutine on the controller's scope, so the caller sees both a false
        // return and a callback.
        if(session.getUser() == null){
                scope.launch(block = BluetoothPeripheralControllerPairPeripheralClosure(listener, this,
                                              peripheral))
            return false
        }

        val scanJob = scope.launch(context = bluetoothDispatcher) {
            // The passive manager is told a foreground operation is starting before any scan is
            // enqueued.
            PassiveBluetoothManager.getInstance(context).onForegroundOperationStart()
            val scanResult: BluetoothScanResult
            try {
                //Set up Scan Request; peripherals 21, 22, 36 and 40 are scanned with a predicate
                val scanPredicate = when(peripheral.peripheralID){
                    21,
                    22,
                    36,
                    40 -> BluetoothPeripheralControllerPairPeripheralScanPredicateClosure2x1()
                    else -> null
                }
                scanResult = enqueue(
                    ScanRequest(
                        peripheral,
                        scanPredicate = scanPredicate
                    )
                )
                // The listener hears of the found peripheral on the main thread before pairing
                // begins; the coroutine resumes on the Bluetooth dispatcher afterwards.
                withContext(Dispatchers.Main,
                    BluetoothPeripheralControllerPairPeripheralClosure2x1(listener, this@BluetoothPeripheralController,
                                          scanResult))

                try {
                    //Pair using scan result
                    val result = enqueue(
                        PairRequest(
                            scanResult.peripheral, scanResult.device,
                            scanResult.advertisementData
                        )
                    )
                    // The listener decides, on the main thread, whether the gathered records are
                    // sent; returning false ends the job without submitting and without any error
                    // callback.
                    val shouldSubmitRecords = withContext(Dispatchers.Main,
                        BluetoothPeripheralControllerPairPeripheralShouldSubmitClosure2x1(
                            listener,
                            this@BluetoothPeripheralController,
                            peripheral,
                            result
                        )
                    )
                    if (!shouldSubmitRecords){
                        return@launch
                    }
                    val record = result.gatheredRecords
                    // An empty record list is not submitted after pairing, so pairing alone can
                    // succeed without sending anything.
                    if (record.isNotEmpty()) {

                        session.submitRecords(result.gatheredRecords)
                    }
                } catch (error: BelnovelBluetoothException){
                    // A failure after the scan succeeded is reported with the scan result, so the
                    // listener knows which device was found.
                    withContext(Dispatchers.Main,
                        BluetoothPeripheralControllerPairPeripheralClosure2x2(
                            listener,
                            this@BluetoothPeripheralController,
                            scanResult,
                            error
                        )
                    )
                }
            } catch (error: BelnovelBluetoothException){
                // A scan failure is reported with the requested peripheral, since no scan result
                // exists yet.
                withContext(Dispatchers.Main,
                    BluetoothPeripheralControllerPairPeripheralClosure2x3(listener, this@BluetoothPeripheralController, peripheral,
                                    error))
            }
        }
        // The completion handler runs however the job ends, whether it finished, returned early
        // after the listener declined submission, failed, or was cancelled through cancel(), so
        // the listener always gets a final callback for a started operation.
        scanJob.invokeOnCompletion(
            BluetoothPeripheralControllerPairPeripheralClosure3x1(
                listener,
                this,
                peripheral
            )
        )
        // The job is stored only after it has been launched and given its completion handler;
        // operationInProgress() and cancel() act on whichever job was assigned last.
        bluetoothRequest = scanJob
        return true
    }

    /**
     * Scans for the peripheral, then reads its records. The listener is notified on the main thread.
     *
     * @param peripheral The [BluetoothPeripheral] the user will be attempting to read from
     * @param listener The [BluetoothPeripheralControllerListener] that will handle interaction and be notified of the result of the sync operation.
     *
     * @return `true` if this operation is started, `false` otherwise
     *
     * NOTE that even if successful, notification will occur via the listener
     *
     * @see BluetoothPeripheralControllerListener
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @Throws(PackageAccessException::class)
    fun readFromPeripheral(peripheral: BluetoothPeripheral,
                           listener: BluetoothPeripheralControllerListener?):Boolean{
        // As with pairing, a read is refused while another operation on this controller is still
        // active.
        if(operationInProgress()){
            return false
        }
        // A missing user ends the call with false, but the listener is still notified
        // asynchronously.
        if (session.getUser() == null){
            scope.launch(block = BluetoothPeripheralControllerReadFromPeripheralClosure(listener, this,
                                              peripheral))
            return false
        }
        val scanJob = scope.launch(context = bluetoothDispatcher) {
            PassiveBluetoothManager.getInstance(context).onForegroundOperationStart()
            val scanResult: BluetoothScanResult
            try {
                //Set up Scan Request; peripherals 21, 22, 36 and 40 are scanned with a predicate
                val scanPredicate = when(peripheral.peripheralID){
                    21,
                    22,
                    36,
                    40 -> BluetoothPeripheralControllerReadFromPeripheralScanPredicateClosure2x1()
                    else -> null
                }
                scanResult = enqueue(
                    ScanRequest(
                        peripheral,
                        scanPredicate = scanPredicate
                    )
                )
                withContext(Dispatchers.Main,
                    BluetoothPeripheralControllerReadFromPeripheralClosure2x1(listener, this@BluetoothPeripheralController,
                                          scanResult))

                try {
                    //Read using scan result
                    val result = enqueue(
                        ReadRequest(
                            scanResult.device, scanResult.peripheral,
                            scanResult.advertisementData
                        )
                    )
                    // Returning false from the listener skips submission and ends the job quietly.
                    val shouldSubmitRecords = withContext(Dispatchers.Main,
                        BluetoothPeripheralControllerReadFromPeripheralShouldSubmitClosure2x1(
                            listener,
                            this@BluetoothPeripheralController,
                            peripheral,
                            result
                        )
                    )
                    if (!shouldSubmitRecords){
                        return@launch
                    }

                    // Unlike pairing, the read path submits the gathered records even when the
                    // list is empty.
                    session.submitRecords(result.gatheredRecords)
                } catch (error: BelnovelBluetoothException){
                    withContext(Dispatchers.Main,
                        BluetoothPeripheralControllerReadFromPeripheralClosure2x2(
                            listener,
                            this@BluetoothPeripheralController,
                            scanResult,
                            error
                        )
                    )
                }
            } catch (error: BelnovelBluetoothException){
                withContext(Dispatchers.Main,
                    BluetoothPeripheralControllerReadFromPeripheralClosure2x3(
                        listener,
                        this@BluetoothPeripheralController,
                        peripheral,
                        error
                    )
                )
            }
        }
        scanJob.invokeOnCompletion(
            BluetoothPeripheralControllerReadFromPeripheralClosure3x1(
                listener,
                this,
                peripheral
            )
        )
        bluetoothRequest = scanJob
        return true
    }

    companion object{

        /**
         * Enables the Bluetooth adapter if it is off or turning off
         */
        @JvmStatic
        @RequiresPermission(anyOf = ["android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_CONNECT"])
        fun enableBluetooth(){
            val bluetoothManager = BelnovelMobile.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter = bluetoothManager.adapter
            // The adapter is enabled only when it is off or turning off; when it is on, turning on
            // or in any other state nothing is done.
            when (bluetoothAdapter.state){
                BluetoothAdapter.STATE_OFF,
                BluetoothAdapter.STATE_TURNING_OFF -> bluetoothAdapter.enable()
                else -> return
            }
        }
    }
}
