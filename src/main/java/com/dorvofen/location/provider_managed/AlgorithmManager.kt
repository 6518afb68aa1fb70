/*
 * Owns the lifecycle of an AzulWrapper. start builds the wrapper, then a main-thread coroutine
 * prepares its data from the building, nodes, edges, hardware and fingerprint inputs, starts the
 * sensor manager, initializes the wrapper and loads the providers named in the resulting settings.
 * When provider loading succeeds, AlgorithmManagerStartClosure1x1x1x2 schedules wrapper.run on its
 * own executor, while beacon readings arrive through onBeaconsReceived and are filtered against
 * the beacon map before reaching the wrapper. Bluedot listeners added before start are cached and
 * handed to the wrapper when it is built. stop tears down the task, executor, sensors, beacon
 * scan, GPS provider, wrapper and coroutine scope, after which start can run again.
 */
package com.dorvofen.location.provider_managed

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.util.Log
import com.dorvofen.azul.wrapper.AzulWrapper
import com.dorvofen.azul.wrapper.BeaconReading
import com.dorvofen.azul.wrapper.Settings
import com.dorvofen.azul.wrapper.logging.LoggingManager
import com.dorvofen.location.provider_managed.fingerprinting.FingerprintManager
import com.dorvofen.location.provider_managed.gps.GpsProvider
import com.dorvofen.location.provider_managed.internal.BeaconInitializer
import com.dorvofen.location.provider_managed.internal.LocateListener
import com.dorvofen.location.provider_managed.model.Provider
import com.dorvofen.location_core.BeaconCoverageAreaChangedListener
import com.dorvofen.location_core.PwLocationListener
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Period passed to AzulWrapper and also used as the fixed rate for wrapper.run, so 500 gives about
 * two runs per second.
 */
const val ALGORITHM_INTERVAL_IN_MILLISECONDS = 500

class AlgorithmManager @JvmOverloads constructor(
    application: Application,
    building: Building,
    nodes: JSONObject, edges: JSONObject?, hardware: JSONObject?,
    fingerprintManager: FingerprintManager?, loggingManager: LoggingManager? = null,
) : LocateListener {

    /**
     * Created in start on Dispatchers.Main with its own Job; the initialization and debug-settings
     * coroutines run in it, and stop cancels it.
     */
    var mainThreadScope: CoroutineScope? = null

    /* --------
         Main Interface
         ---------*/
    /**
     * Stabilizes floor switching; the value is forwarded to the wrapper when one exists.
     */
    var stabilizeFloorSwitching = false
        set(stabilizeFloorSwitching) {
            field = stabilizeFloorSwitching
            // A wrapper built later in start receives the current value through its constructor,
            // so a value set before start is not lost.
            wrapper?.setStabilizeFloorSwitching(stabilizeFloorSwitching)
        }

    /**
     * String forms of the constructor JSON, made once in init; nodes and edges go to
     * prepareDataAsync and hardwareString feeds JsonFileGenerator.generateCustomConfig.
     */
    val nodesString: String
    val edgesString: String
    val hardwareString: String
    /**
     * Null until start and again after stop; the start guard and the bluedot listener methods use
     * null to tell whether a run is active.
     */
    private var wrapper: AzulWrapper?
    var settings: Settings?
        private set

    private val context: Context
    private val application: Application
    private val building: Building
    val fingerprintManager: FingerprintManager?
    private val nodes: JSONObject
    /**
     * Stays null until the provider-load callback succeeds and creates the executor; stop shuts it
     * down.
     */
    internal var algoExecutor: ScheduledThreadPoolExecutor?
    var runOnUiThreadHandler: Handler
    private var sensorManager: SensorManager?
    private val beaconInitializer: BeaconInitializer?
    private var loggingManager: LoggingManager?
    var debugListener: PwAzulDebugListener?
        private set

    /**
     * Set true at the end of the start coroutine and set false by the load-failure callback and by
     * stop.
     */
    internal var initialized: Boolean

    // Maps lowercased beacon UUID to the original UUID for lookup
    private val beaconMap = HashMap<String, String>()

    /**
     * Handle of the periodic wrapper.run task; cancel(true) in stop may interrupt a run in
     * progress.
     */
    internal var algoTask: ScheduledFuture<*>? = null

    /**
     * Millisecond timestamp taken in start and -1 before that; the success callback subtracts it
     * to log how long loading took.
     */
    internal var loadTimeStart: Long = -1

    /**
     * Set only when the settings activate GPS, so stopping GPS does nothing otherwise.
     */
    private var gpsProvider: Provider? = null

    /**
     * Caching bluedot listeners in case they set before we are initialized.
     */
    private val bluedotUpdatedListeners: MutableList<BluedotUpdatedListener> =
        ArrayList<BluedotUpdatedListener>()

    /**
     * Before start the listener is only cached; start registers every cached listener on the new
     * wrapper.
     */
    fun addBluedotUpdatedListener(listener: BluedotUpdatedListener) {
        if (wrapper == null) {
            bluedotUpdatedListeners.add(listener)
        } else {
            wrapper!!.addBluedotUpdatedListener(listener)
        }
    }

    fun addDebugListener(debugListener: PwAzulDebugListener?) {
        this.debugListener = debugListener
    }

    internal fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * Passes on to the wrapper only the beacons whose id is in the beacon map.
     */
    override fun onBeaconsReceived(beaconReadingList: List<BeaconReading>) {
        // Map keys are lowercased but the id1 match is exact, so a map built from "ABC-1" keeps a
        // reading with id1 "abc-1" and drops one with "ABC-1"; an empty map drops every reading,
        // and with no wrapper the filtered list is discarded.
        val nativeBeaconReadingListWrapped = beaconReadingList.filter { beacon ->
            beaconMap.containsKey(beacon.id1)
        }
        wrapper?.setReceivedBeaconsWrapper(nativeBeaconReadingListWrapped)
    }

    /**
     * Adds entries without clearing older ones; two ids that differ only in case share one key,
     * and the one iterated later becomes the stored value.
     */
    fun setBeaconMap(beacons: HashSet<String>) {
        for (beacon in beacons) {
            beaconMap[beacon.lowercase(Locale.getDefault())] = beacon
        }
    }

    /**
     * Only logs when settings is null, so neither callback method runs then; otherwise
     * callback.onSuccess is called at the end, and GPS start errors reach callback.onFailure
     * separately through AlgorithmManagerLoadProviderServicesClosure2.
     */
    private fun loadProviderServices(settings: Settings?, callback: ProviderCallback) {
        Log.d(TAG, "--> loadProviderServices")
        if (settings != null) {
            if (debugListener != null) {
                mainThreadScope?.launch {
                    val settingsString = "" + wrapper?.getInitSettingsWrapperAsync()
                        ?.await() + "*/*/*" + wrapper?.getDynamicValuesWrapperAsync()
                        ?.await() + "*/*/*" + settings.printAccelerometerScaleFactors()

                    debugListener?.onSettingsInitialized(
                        settingsString,
                        settings.activeProviders
                    )
                }
            }
            val vbleConfig = settings.CONFIG_VBLE
            // An active vBLE config fails the load and skips the Prism check; Prism starts only
            // when vBLE is absent or inactive.
            if (vbleConfig != null && vbleConfig.active) {
                callback.onFailure(Exception("Failed to load vBLE provider service: Mist support has been removed."))
            } else {
                val prismConfig = settings.CONFIG_PRISM
                if (prismConfig != null && prismConfig.active) {
                    startDorvofenPrismProvider()
                }
            }
            val gpsConfig = settings.CONFIG_GPS
            if (gpsConfig != null && gpsConfig.active) {
                // The GPS provider gets the default floor id from the ELM config and the wrapper
                // it feeds.
                val defaultFloorId = settings.CONFIG_ELM.defaultFloorId
                val provider = GpsProvider(context, defaultFloorId, wrapper)
                gpsProvider = provider
                provider.start(AlgorithmManagerLoadProviderServicesClosure2(callback))
            }
            callback.onSuccess()
        }
        Log.d(TAG, "<-- loadProviderServices")
    }

    /**
     * Starts the Prism beacon scan when a Bluetooth manager and fingerprint data are available.
     */
    private fun startDorvofenPrismProvider() {
        Log.d(TAG, "--> startDorvofenPrismProvider")
        // Beacon ranging needs both a Bluetooth manager and fingerprint data; beaconInitializer is
        // also null unless init saw a Prism config, and then nothing starts.
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        if (bluetoothManager != null && fingerprintManager != null) {
            beaconInitializer?.initialize()
        } else {
            Log.e(TAG, "Unable to start Locate provider: bluetooth manager not found.")
        }
        Log.d(TAG, "<-- startDorvofenPrismProvider")
    }

    fun start(
        locationListener: PwLocationListener,
        beaconCoverageAreaChangedListener: BeaconCoverageAreaChangedListener,
    ) {
        // Repeated start() calls are ignored once initialization has begun.
        if (initialized || this.wrapper != null) {
            return
        }
        Log.d(TAG, "/// --> Algorithm manager starting")
        loadTimeStart = System.currentTimeMillis()
        Log.d(TAG, "Starting managed provider algorithm")
        val listener = AzulAlgoListener(context, locationListener)
        val wrapper: AzulWrapper = AzulWrapper(
            stabilizeFloorSwitching, ALGORITHM_INTERVAL_IN_MILLISECONDS,
            listener, beaconCoverageAreaChangedListener, debugListener
        )
        loggingManager?.wrapper = wrapper


        // Hands over listeners cached before start; the cache itself is kept.
        bluedotUpdatedListeners.forEach { bluedotUpdatedListener: BluedotUpdatedListener ->
                wrapper.addBluedotUpdatedListener(bluedotUpdatedListener)
        }

        mainThreadScope = CoroutineScope(Job() + Dispatchers.Main)


        mainThreadScope?.launch {
            // Empty string when there is no fingerprint manager.
            val tmpBeaconString = fingerprintManager?.computeObservableBeacons(false) ?: ""

            val configuration: PlatformConfiguration = JsonFileGenerator.generateCustomConfig(hardwareString, building)
            val beaconString = tmpBeaconString
            val buildingWrapper = building

            wrapper.prepareDataAsync(
                buildingWrapper,
                configuration, nodes, nodesString, edgesString, beaconString,
                fingerprintManager
            ).await()

            // Settings are read only after prepareDataAsync completes and then decide which
            // providers load.
            settings = wrapper.azulSettings

            Log.d(TAG, "Starting sensor manager")
            sensorManager = SensorManager(
                context,
                SensorManagerListener(context, wrapper)
            )
            sensorManager?.start()

            // The wrapper is initialized after the sensor manager starts and before providers
            // load.
            wrapper.initAsync().await()

            loadProviderServices(
                settings,
                AlgorithmManagerStartClosure1x1x1x2(this@AlgorithmManager, wrapper)
            )
            // Set only after prepareDataAsync, initAsync and loadProviderServices finish.
            initialized = true
        }

        // Assigned right after launch without waiting for the coroutine, so a second start returns
        // at the guard and new bluedot listeners go straight to the wrapper even before
        // initialization finishes.
        this.wrapper = wrapper
    }

    /**
     * Result of loading provider services; start passes AlgorithmManagerStartClosure1x1x1x2 as the
     * implementation.
     */
    interface ProviderCallback {
        fun onSuccess()
        fun onFailure(e: Throwable)
    }

    /**
     * Stops all providers and the wrapper and resets the manager's state.
     */
    fun stop() {
        Log.d(TAG, "Stopping managed provider algorithm")
        // The periodic task and its executor are stopped before the wrapper is deinitialized, so
        // no new wrapper.run is scheduled against it.
        algoTask?.cancel(true)

        algoExecutor?.shutdownNow()

        stopSensorManager()
        stopDorvofenPrismProvider()
        stopGpsProvider()

        wrapper?.deInit()
        // Cancelling the scope also cancels any start or debug coroutine that has not finished.
        mainThreadScope?.cancel()

        // With wrapper null and initialized false the start guard passes again.
        wrapper = null
        initialized = false
    }

    /* -----------------------------
         * Shutdown helpers
         * --------------------------
         */
    private fun stopGpsProvider() {
        // gpsProvider is assigned when loadProviderServices starts the GPS provider.
        gpsProvider?.stop(AlgorithmManagerStopGpsProviderClosure())
    }

    private fun stopDorvofenPrismProvider() {
        beaconInitializer?.cleanUp()
    }

    private fun stopSensorManager() {
        Log.d(TAG, "Stopping sensor manager")
        sensorManager?.stop()
    }

    /**
     * Runs the same beacon start as the Prism path but without its Bluetooth and fingerprint
     * checks; does nothing when no Prism config existed at construction.
     */
    fun startBeaconScan() {
        beaconInitializer?.initialize()
    }

    fun stopBeaconScan() {
        beaconInitializer?.cleanUp()
    }

    /**
     * Before start only the cache changes; after start only the wrapper's registration is removed.
     */
    fun removeBluedotUpdatedListener(listener: BluedotUpdatedListener) {
        if (wrapper == null) {
            bluedotUpdatedListeners.remove(listener)
        } else {
            wrapper!!.removeBluedotUpdatedListener(listener)
        }
    }

    companion object {
        /**
         * Simple class name, also used as the log tag by the closure classes.
         */
        internal val TAG: String = AlgorithmManager::class.java.getSimpleName()

    }

    init {
        this.application = application
        this.context = application.applicationContext
        this.nodes = nodes
        this.nodesString = nodes.toString()
        this.edgesString = edges.toString()
        this.hardwareString = hardware.toString()
        this.building = building
        this.fingerprintManager = fingerprintManager
        this.debugListener = null
        this.loggingManager = loggingManager

        // Handler bound to the application's main looper.
        runOnUiThreadHandler = Handler(context.mainLooper)
        algoExecutor = null
        sensorManager = null

        // BeaconInitializer and the beacon map are built only when both a fingerprint manager and
        // a Prism config exist, using the fingerprint manager's UUIDs or an empty set when it
        // returns null.
        val uuidsToRange: HashSet<String>?
        if (fingerprintManager != null && building.prismConfig != null) {
            uuidsToRange = fingerprintManager.computeUuidsToRange()
            beaconInitializer = BeaconInitializer(
                application,
                uuidsToRange ?: HashSet(),
                this,
                building.prismConfig.majorBitsLength
            )
            setBeaconMap(fingerprintManager.computeUuidsToRange() ?: HashSet())
        } else {
            beaconInitializer = null
        }

        loadTimeStart = -1
        wrapper = null
        settings = null

        initialized = false
    }
}
