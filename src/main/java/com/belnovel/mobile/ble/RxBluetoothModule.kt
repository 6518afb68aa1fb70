/*
 * Builds the SDK's Bluetooth component on RxAndroidBle from one client, one scanner and one
 * stored-device preferences manager, which the request executor and the background delegate share.
 * The executor takes each request under a mutex, turns it into a Single and awaits it. Scans match
 * advertisements to the requested model. Pairing and reading first pass the licence check and then
 * run a controller picked by the peripheral's protocol, and monitor requests only edit the
 * monitored-device list. A successful pairing stores the device as both known and monitored.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.common.BelnovelLog
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.Peripheral.PeripheralType
import com.belnovel.mobile.auth.LicenseManager
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The [BluetoothComponent] over RxAndroidBle: requests run one at a time, each through the
 * controller that speaks its peripheral's protocol.
 */
class RxBluetoothModule(context: Context, client: RxBleClient) : BluetoothComponent {
    /**
     * Falls back to the given context only when applicationContext is null, so the executor and
     * delegate always get a non-null context.
     */
    private val appContext: Context = context.applicationContext ?: context
    /**
     * BelnovelMobile.init is called here for its appComponent. This single manager is handed to
     * both the executor and the background delegate.
     */
    private val sharedPrefsManager = BLESharedPrefsManager(BelnovelMobile.init(appContext).appComponent.storageManager)
    private val scanner = RxBlePeripheralScanner(client)

    override val requestExecutor = RequestExecutor(appContext, client, scanner, sharedPrefsManager)
    override val backgroundDelegate = BackgroundBluetoothDelegate(appContext, client, sharedPrefsManager)

    /**
     * The constructor is internal, so outside the module the executor is reached only through
     * requestExecutor.
     */
    class RequestExecutor internal constructor(
        private val context: Context,
        private val client: RxBleClient,
        private val scanner: RxBlePeripheralScanner,
        private val sharedPrefsManager: BLESharedPrefsManager
    ) {
        // The lock is held for all of each request, including the await, so a second enqueue
        // suspends until the first has completed or failed.
        private val mutex = Mutex()

        /**
         * Runs the request once those queued before it have finished. Pairing and reading need a
         * valid SDK licence (else [BluetoothError.INVALID_LICENSE]); a timeout is reported as
         * [BluetoothError.ConnectionTimeout], any other failure not already a
         * [BelnovelBluetoothException] as [BluetoothError.CommunicationFailure].
         */
        @Suppress("UNCHECKED_CAST")
        suspend fun <T : BluetoothResult> enqueue(request: BluetoothRequest<T>): T = mutex.withLock {
            // onStart runs under the lock, so it marks when the request actually begins rather
            // than when it was queued. An exception from it escapes before the try and skips
            // onCompleted.
            request.onStart?.onStart()
            try {
                // The result is widened to Any so that the timeout and the scan hook can be
                // applied to one variable whatever the result type. It is cast back to T after
                // await.
                var single: Single<Any> = operation(request).map { it as Any }
                // The request's timeout covers the whole operation, including the licence check
                // and bonding. For scans it stacks on the scan's own connectionTimeoutInterval,
                // and the shorter of the two fires first.
                request.timeout?.let { single = single.timeout(it.toMillis(), TimeUnit.MILLISECONDS) }
                if (request is ScanRequest) {
                    // For scans, the hook built from the request runs once a match has been
                    // emitted, while the lock is still held.
                    single = single.doOnSuccess { RxBluetoothModuleRequestExecutorEnqueueDisposableClosure2x1x2x9(request).run() }
                }
                // Errors are mapped before await. Cancelling the awaiting coroutine disposes the
                // Single, which in turn reaches the controller's cancelOperation through run.
                val result = single.onErrorResumeNext(RxBluetoothModuleRequestExecutorEnqueueDisposableClosure2x1x2x8).await() as T
                request.onCompleted?.onComplete(null)
                result
            } catch (e: Throwable) {
                // catch takes every Throwable, including a coroutine CancellationException, so
                // onCompleted hears every ending. The same exception is then rethrown to the
                // caller.
                request.onCompleted?.onComplete(e)
                throw e
            }
        }

        // pair and read are deferred until the licence check completes, so a licence failure never
        // touches the device. Exceptions thrown while building a controller, such as a missing
        // scan record, become errors of the Single.
        private fun operation(request: BluetoothRequest<*>): Single<out BluetoothResult> = when (request) {
            is ScanRequest -> scan(request)
            is PairRequest -> checkLicense().andThen(Single.defer { pair(request) })
            is ReadRequest -> checkLicense().andThen(Single.defer { read(request) })
            is MonitorDeviceRequest -> Single.fromCallable {
                // fromCallable defers this edit to subscription. Monitoring needs no licence.
                if (request.enable) sharedPrefsManager.addMonitoredDevice(request.device.address)
                else sharedPrefsManager.removeMonitoredDevice(request.device.address)
                MonitorDeviceResult(request.device, request.enable)
            }
        }

        /**
         * The licence must load, verify, not have expired and be issued to the signed-in user's
         * organisation (its payload is empty otherwise).
         */
        private fun checkLicense() = io.reactivex.Completable.fromAction {
            // Any exception while loading or checking the licence becomes INVALID_LICENSE, with
            // the original kept as its cause.
            val valid = try {
                val license = LicenseManager.getInstance(context)
                license.hasValidToken && license.tokenPayload.length() > 0
            } catch (e: Exception) {
                throw BelnovelBluetoothException(BluetoothError.INVALID_LICENSE, cause = e)
            }
            // A failed token or an empty payload lands here, and no cause is attached.
            if (!valid) throw BelnovelBluetoothException(BluetoothError.INVALID_LICENSE)
        }

        // Takes the first advertisement of the model that passes the request's predicate; with no
        // predicate, every result passes. firstOrError then disposes the scan. The interval is cut
        // to whole seconds, so 12.9 waits 12 s, and with no match the scan fails with a
        // TimeoutException.
        private fun scan(request: ScanRequest): Single<BluetoothScanResult> =
            scanner.scanForPeripherals(listOf(request.peripheral))
                .map { BluetoothScanResult(it.peripheral, it.device.bluetoothDevice, CompatScanRecord(it.scanRecord)) }
                .filter { request.scanPredicate?.test(it) ?: true }
                .firstOrError()
                .timeout(request.peripheral.connectionTimeoutInterval.toLong(), TimeUnit.SECONDS)

        // The OS-level bond is made first, only for models whose requiresPairing is true; the
        // pairing controller runs after it. The device is added to the known and monitored lists
        // only after the controller succeeds, so a failed pairing adds neither.
        private fun pair(request: PairRequest): Single<PairResult> {
            val device = client.getBleDevice(request.device.address)
            val bond = if (request.peripheral.requiresPairing()) request.device.createRxBond(context) else io.reactivex.Completable.complete()
            return bond.andThen(run(pairingController(device, request.peripheral, request.scanRecord)))
                .map { PairResult(request.device, request.peripheral, it.measurements, it.metadata) }
                .doOnSuccess {
                    sharedPrefsManager.addKnownDevice(request.device.address, request.peripheral)
                    sharedPrefsManager.addMonitoredDevice(request.device.address)
                }
        }

        // The controller is chosen inside defer, so a missing CoaguChek key or an unsupported type
        // thrown while choosing becomes an error of the Single.
        private fun read(request: ReadRequest): Single<ReadResult> =
            Single.defer { run(readingController(client.getBleDevice(request.device.address), request.peripheral)) }
                .map { ReadResult(request.device, request.peripheral, it.measurements, it.metadata) }

        // Adapts the controller's listener to a Single. Disposal by timeout, by the end of a scan
        // or by coroutine cancellation calls cancelOperation. A PackageAccessException thrown by
        // performOperation becomes an error through Single.create.
        private fun <M : Measurement> run(driver: RxBleController<M>): Single<BluetoothControllerResult<M>> =
            Single.create { emitter ->
                emitter.setCancellable { driver.cancelOperation() }
                driver.performOperation(object : BluetoothOperationListener<BluetoothControllerResult<M>> {
                    override fun onSuccess(driver: BluetoothOperationDriver<BluetoothControllerResult<M>>, result: BluetoothControllerResult<M>) =
                        emitter.onSuccess(result)

                    // tryOnError drops an error that arrives after disposal or after a result,
                    // instead of passing it to RxJava's global error handler. let turns its
                    // Boolean into Unit.
                    override fun onFail(driver: BluetoothOperationDriver<BluetoothControllerResult<M>>, throwable: Throwable) =
                        emitter.tryOnError(throwable).let { }
                })
            }

        // Protocols with their own pairing handshake get their own controller, and every other
        // protocol, BluetoothSIG included, uses the SIG pairing controller.
        private fun pairingController(device: RxBleDevice, peripheral: BluetoothPeripheral, scanRecord: CompatScanRecord?): RxBleController<out Measurement> =
            when (peripheral.protocol) {
                BluetoothPeripheral.Protocol.WelchAllyn -> RxBleWelchAllynPairingController(device, peripheral)
                BluetoothPeripheral.Protocol.AD -> ADPairingController(device, peripheral)
                BluetoothPeripheral.Protocol.ReliOn -> RxReliOnGlucosePairingController(device, peripheral)
                BluetoothPeripheral.Protocol.TrueMetrix -> TrueMetrixPairingController(device, peripheral)
                BluetoothPeripheral.Protocol.Agamatrix -> RxBleAgamatrixPairingController(context, device, peripheral)
                // Zewa21300V2 pairing needs the advertisement the device was found with, so a
                // request without a scan record fails with PairingFailure.
                BluetoothPeripheral.Protocol.Zewa21300V2 -> Zewa21300V2ScalePairingController(device, peripheral,
                    scanRecord ?: throw BelnovelBluetoothException(BluetoothError.PairingFailure, "Missing scan record"))
                else -> RxBluetoothSIGPairingController<Measurement>(device, peripheral)
            }

        // Chooses by protocol, and for BluetoothSIG, ChoiceMMed and Pyle also by type. The when on
        // protocol has no else, so each new Protocol value needs a branch here.
        private fun readingController(device: RxBleDevice, peripheral: BluetoothPeripheral): RxBleController<out Measurement> {
            val type = peripheral.type
            return when (peripheral.protocol) {
                BluetoothPeripheral.Protocol.BluetoothSIG -> when (type) {
                    PeripheralType.BloodPressure -> RxBluetoothSIGBloodPressureController(device, peripheral)
                    PeripheralType.GlucoseMeter -> RxBluetoothSIGBloodGlucoseController(device, peripheral, sharedPrefsManager)
                    PeripheralType.PulseOximeter -> RxBluetoothSIGPulseOxController(device, peripheral)
                    PeripheralType.Thermometer -> RxBluetoothSIGThermometerController(device, peripheral)
                    PeripheralType.WeightScale -> RxBluetoothSIGWeightScaleController(device, peripheral)
                    PeripheralType.HeartRate -> RxHeartRateReadingController(device, peripheral)
                    else -> unsupported(peripheral)
                }
                BluetoothPeripheral.Protocol.HeartRate -> RxHeartRateReadingController(device, peripheral)
                BluetoothPeripheral.Protocol.Omron -> RxBleOmronBPController(device, peripheral)
                BluetoothPeripheral.Protocol.WelchAllyn -> RxBleWelchAllynBPReadingController(device, peripheral)
                BluetoothPeripheral.Protocol.Zewa -> ZewaScaleReadingController(device, peripheral)
                BluetoothPeripheral.Protocol.Zewa21300V2 -> Zewa21300V2ScaleReadingController(device, peripheral)
                BluetoothPeripheral.Protocol.Microlife -> RxBleMicrolifeBPReadingController(device, peripheral, sharedPrefsManager)
                BluetoothPeripheral.Protocol.AD -> ADScaleReadingController(device, peripheral)
                BluetoothPeripheral.Protocol.ADPulseOx -> ADPulseOxRealTimeController(device, peripheral)
                // Every ChoiceMMed type other than WeightScale gets the SpO2 controller, not only
                // PulseOximeter.
                BluetoothPeripheral.Protocol.ChoiceMMed ->
                    if (type == PeripheralType.WeightScale) ChoiceMMedScaleReadingController(device, peripheral)
                    else ChoiceMmedSPO2ReadingController(device, peripheral)
                // Likewise, every Pyle model that is not a scale is read as blood pressure.
                BluetoothPeripheral.Protocol.Pyle ->
                    if (type == PeripheralType.WeightScale) PyleScaleReadingController(device, peripheral)
                    else PyleBPReadingController(device, peripheral)
                BluetoothPeripheral.Protocol.ReliOn -> RxReliOnGlucoseReadingController(device, peripheral, sharedPrefsManager)
                BluetoothPeripheral.Protocol.TrueMetrix -> TrueMetrixReadingController(device, peripheral, sharedPrefsManager)
                BluetoothPeripheral.Protocol.Agamatrix -> RxBleAgamatrixReadingController(context, device, peripheral, sharedPrefsManager)
                BluetoothPeripheral.Protocol.CoaguChek -> {
                    // The key is the one stored under this model's ID, the device's MAC address
                    // and this key name. With none stored, reading fails with
                    // InvalidUserStoredData before connecting.
                    val key = getPeripheralDataForDevice(peripheral, device.macAddress, "UserDefinedEncryptionKey") as String?
                        ?: throw BelnovelBluetoothException(BluetoothError.InvalidUserStoredData, "Missing encryption key")
                    CoaguChekReadingController(device, peripheral, sharedPrefsManager, key)
                }
                BluetoothPeripheral.Protocol.Beurer -> RxBuererScaleReadingController(device, peripheral)
                BluetoothPeripheral.Protocol.Foracare -> RxForacareThermometerReadingController(device, peripheral)
                // Scale settings come from RxScaleAdvertisedConfigFactory by peripheral ID rather
                // than from the catalogue's scaleConfig, and the controller is given the scanner.
                BluetoothPeripheral.Protocol.AdvertisedScale ->
                    RxScaleAdvertisedController(scanner, device, peripheral, RxScaleAdvertisedConfigFactory.getScaleConfig(peripheral.peripheralID))
            }
        }

        // Returning Nothing lets this call stand as a branch value in readingController's when.
        private fun unsupported(peripheral: BluetoothPeripheral): Nothing {
            BelnovelLog.w("No controller for peripheral ${peripheral.peripheralID}")
            throw BelnovelBluetoothException(BluetoothError.CommunicationFailure, "Unsupported peripheral")
        }
    }
}
