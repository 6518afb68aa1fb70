/*
 * Bridges Kotlin callers to a native positioning algorithm loaded from the Azul library.
 * prepareDataAsync turns building, platform and provider data into a Settings object and parsed
 * data, and initAsync starts the native engine. Sensor, beacon and provider readings are then
 * queued onto a single algorithm thread through algoScope, and provider locations may first pass a
 * floor gate that combines a majority vote over recent floor ids with a barometric baseline.
 * Results come back through the private delegate methods, which hop to the main thread via
 * mainThreadScope before calling listeners. deInit cancels both scopes, so nothing launched after
 * it runs.
 */
package com.dorvofen.azul.wrapper

import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.dorvofen.azul.wrapper.logging.LogFile
import com.dorvofen.azul.wrapper.logging.PlaybackListener
import com.dorvofen.azul.wrapper.logging.StopRecordingCallback
import com.dorvofen.location.provider_managed.Beacon
import com.dorvofen.location.provider_managed.BluedotUpdatedListener
import com.dorvofen.location.provider_managed.Building
import com.dorvofen.location.provider_managed.CMX
import com.dorvofen.location.provider_managed.PlatformConfiguration
import com.dorvofen.location.provider_managed.Prism
import com.dorvofen.location.provider_managed.PwAzulDebugListener
import com.dorvofen.location.provider_managed.Vble
import com.dorvofen.location.provider_managed.config.Gps
import com.dorvofen.location.provider_managed.fingerprinting.FingerprintManager
import com.dorvofen.location.provider_managed.wrapper.IndoorLocation
import com.dorvofen.location_core.BeaconCoverageAreaChangedListener
import java.util.ArrayDeque
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Bundle keys for debug-listener data; the dropped-location closure uses ARG_PRESSURE, and the
 * motion bundle uses the literal "motion", which equals ARG_MOTION.
 */
const val ARG_PRESSURE: String = "pressure"
const val ARG_MOTION: String = "motion"

/**
 * -1 is the no-floor sentinel, but the class compares against the literal -1 rather than this
 * constant.
 */
const val NO_FLOOR_ID = -1L

/**
 * Same strings as the corner keys written in extractReferencePoints.
 */
const val TOP_LEFT: String = "topLeft"
const val TOP_RIGHT: String = "topRight"
const val BOTTOM_LEFT: String = "bottomLeft"
const val BOTTOM_RIGHT: String = "bottomRight"

/**
 * Same strings as the keys read from the map reference points in extractReferencePoints.
 */
const val LATITUDE: String = "latitude"
const val LONGITUDE: String = "longitude"

/**
 * Same strings as the node names matched in extractCurrentFloorXYMarkers.
 */
const val XY_MARKER_1 : String = "XY_MARKER_1"
const val XY_MARKER_2 : String = "XY_MARKER_2"
const val XY_MARKER_3 : String = "XY_MARKER_3"

/**
 * Readings gathered before a baseline is tried; also the divisor of the baseline mean.
 */
const val BASELINE_PRESSURE_MAX_SIZE = 50

/**
 * Depth of the floor-id history used for the majority vote.
 */
const val PAST_FLOOR_READINGS_BUFFER_SIZE = 5

/**
 * A reading must differ from the baseline by more than this for floor switching to be allowed.
 */
const val PRESSURE_FLOOR_SWITCHING_THRESHOLD : Double = 0.25

/**
 * A gathered set whose max minus min reaches this is discarded instead of becoming the baseline.
 */
const val BASELINE_PRESSURE_MAX_AMPLITUDE : Double = 0.08

/**
 * Holds all per-session state for one algorithm instance: floor-gate fields, fingerprint
 * bookkeeping, the replay job and listener lists. The provider setters and the pressure gate
 * update their fields on the caller's thread, while native work runs on the algorithm thread.
 */
@Suppress("unused")
class AzulWrapper(
        private var stabilizeFloorSwitching: Boolean,               /* Enables pressure stabilization algorithm to help compensate for erroneous floor changes from the LocationProvider */
        internal val algorithmInterval: Int,                                 /* Time interval in milliseconds at which the Azul Strategy should run */
        listener: AzulAlgorithmListener,
        private val beaconCoverageAreaChangedListener: BeaconCoverageAreaChangedListener,
        internal val debugListener: PwAzulDebugListener?
) {

    /**
     * Set by the init closure after native init and cleared by deInit; the accelerometer, gyro and
     * heading wrappers drop readings while it is false.
     */
    internal var initialized: Boolean = false
    /**
     * Selects onBluedotAcquired for the first reported bluedot and onBluedotUpdated afterwards;
     * deInit clears it.
     */
    internal var hasAcquiredBluedot: Boolean = false

    /**
     * Assigned by the prepare closure; null until prepareDataAsync has run.
     */
    var azulSettings: Settings? = null
        internal set
    /**
     * Reading either field through getBeacons or getEdges before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var observerableBeacons: Array<BeaconSpec>
    private lateinit var graphEdges: Array<Edge>

    /**
     * Holds whichever of playback or recording was started last; the stop methods cancel it.
     */
    private var sessionReplayJob: Job? = null
    private var playbackListener: PlaybackListener? = null

    /**
     * Floor whose fingerprint path was last handed to the native side; -1 until one has been.
     */
    private var currentPrismFloorId: Long = -1
    /**
     * Floor accepted by the provider floor gate; -1 until the first gated report sets it.
     */
    internal var currentFloorId: Long = -1
    /**
     * Candidate baseline readings, filled up to BASELINE_PRESSURE_MAX_SIZE before a baseline is
     * tried.
     */
    internal val baselinePressures = ArrayDeque<Float>()
    /**
     * -1f means no baseline yet; otherwise it holds the mean of an accepted buffer.
     */
    internal var baselinePressure = -1f
    /**
     * Pressure-gate result. It starts true, so until a baseline exists only the majority vote can
     * block a floor switch.
     */
    internal var allowFloorSwitching = true
    /**
     * Last PAST_FLOOR_READINGS_BUFFER_SIZE reported floor ids, newest first.
     */
    internal val pastFloorIdReadings = ArrayDeque<Long>()
    /**
     * Stamped by the init closure; the first valid fingerprint floor logs the time elapsed since
     * then.
     */
    internal var loadAzulStartTime: Long = -1

    /**
     * Set by the prepare closure; when non-null, bluedot floor changes are used to load
     * fingerprints instead of being reported.
     */
    internal var fingerprintManager: FingerprintManager? = null
    /**
     * True while computeFingerprint runs; a floor-change update that arrives meanwhile is skipped.
     */
    private var isGeneratingFingerprint: Boolean = false

    internal var scaleFactor: Double = 0.0

    /**
     * Off-route callbacks counted since a provider location was first seen; it is only ever
     * incremented here.
     */
    private var numTimesTooFarFromSegment = 0

    /**
     * Last Mist, CMX or color-dot provider position; once non-null it arms the off-route counter.
     */
    private var lastProviderLocation: LatLng? = null

    /**
     * In this class it is only read, for the debug bundle: 0 shows as STATIONARY, anything else as
     * WALKING.
     */
    private var motionType: Int = 0
    private var gyroEvent: Int = 0

    private val algoJob = Job()
    /**
     * A single-thread executor, so algoScope launches run one at a time in launch order; deInit
     * and the stop methods rely on this ordering.
     */
    private val algoContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val algoScope = CoroutineScope(algoJob + algoContext)
    /**
     * Shares algoJob with algoScope, so the cancel in deInit also cancels listener callbacks still
     * pending on the main thread.
     */
    private val mainThreadScope = CoroutineScope(algoJob + Dispatchers.Main)

    private val azulAlgorithmListener = listener

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while
     * onBluedotPositionUpdate iterates, without ConcurrentModificationException.
     */
    private val bluedotUpdatedListeners: MutableList<BluedotUpdatedListener> = CopyOnWriteArrayList()

    companion object {
        @JvmField
        var isLoggingHelperInit: Boolean = false

        val TAG: String = AzulWrapper::class.java.simpleName

        init {
            // Runs once when the class is first loaded; if the library cannot be found,
            // UnsatisfiedLinkError is thrown before any instance exists.
            System.loadLibrary("Azul")
        }
    }

    /**
     * Native entry points. Most wrapper calls reach them through algoScope or algoContext;
     * feedGuidePlan, getLogFileString, testLog and the toStringDynamicValues call in
     * onBluedotPositionUpdate run on the caller's thread instead.
     */
    internal external fun initAlgorithm()
    internal external fun initSettings(settings: Settings)
    private external fun parseNodes(nodesData: String)
    private external fun parseEdges(edgesData: String)
    private external fun parseObserverableBeacons(beaconData: String)
    private external fun feedGuidePlan(guidePlanNodes: Array<Node>)
    private external fun setPrismFloorFingerprintDataPath(data: String, floorId: Long)
    private external fun setAccelerometerData(accelerometerData: FloatArray)
    private external fun setGyroData(gyroData: FloatArray)
    private external fun setHeading(heading: Float)
    private external fun setOrientationData(orientationData: FloatArray)
    private external fun setPrismReferenceData(data: String)
    private external fun setPrismTestData(data: String)
    private external fun setCMXProviderRawLocation(lat: Double, lon: Double, floorId: Long)
    private external fun setGPSProviderRawLocation(lat: Double, lon: Double, floorId: Long, accuracyMeters: Double)
    private external fun setAccuwareRawLocation(lat: Double, lon: Double, siteId: Long, floorId: Long, horizontalAccuracy: Double)
    private external fun setIndoorAtlasRawLocation(lat: Double, lon: Double, floorId: Long, horizontalAccuracy: Double)
    private external fun setReceivedBeacons(receivedBeacons: Array<BeaconReading>)
    private external fun setMistProviderRawLocation(x: Double, y: Double, ratioX: Double, ratioY: Double, floorId: Long, xyMarker1: IndoorLocation, xyMarker2: IndoorLocation, xyMarker3: IndoorLocation)
    private external fun runAlgorithm()
    private external fun runAlgorithmFromCook()
    private external fun cookAlgorithmInput()
    private external fun resetAlgorithm()
    private external fun resetAlgorithmForPlayback()
    private external fun deInitAlgorithm()

    internal external fun toStringInitSettings(): String
    internal external fun toStringDynamicValues(): String

    //Session Replay Logging Methods
    private external fun startPlaybackNative(logFileContent: String, maxIterations: Int)
    private external fun stopPlaybackNative()
    private external fun startRecordingWithAttributesNative(
            _venuename: String,
            buildingId: Long,
            startingFloorId: Long,
            _platform: String,
            _deviceName: String,
            _deviceType: String,
            _deviceOS: String,
            _notes: String)
    private external fun stopRecording()
    private external fun getLogFileString(): String
    private external fun testLog()

    /**
     * Runs the prepare closure on the algorithm thread. withContext waits for its child async, so
     * the returned Deferred is already complete. The node, edge and beacon parses that the closure
     * queues through algoScope are separate coroutines and may still be pending.
     */
    suspend fun prepareDataAsync(
            building: Building,
            hardwareConfiguration: PlatformConfiguration,
            nodes: JSONObject,
            nodesString: String,
            edgesString: String,
            beaconsString: String,
            fingerprintManager: FingerprintManager?): Deferred<Unit> = withContext(algoContext) {
        async(block = AzulWrapperPrepareDataAsyncClosure2x1(this@AzulWrapper, fingerprintManager, building, nodes,
                hardwareConfiguration, nodesString, edgesString, beaconsString))

    }

    /**
     * Returns before parsing happens; the three load methods keep their call order on the
     * algorithm thread.
     */
    internal fun loadNodesData(nodesFileContent: String) {
        algoScope.launch {
            parseNodes(nodesFileContent)
        }
    }

    internal fun loadEdgeData(edgesFileContent: String) {
        algoScope.launch {
            parseEdges(edgesFileContent)
        }
    }

    internal fun loadObservableBeaconsData(observableBeaconsFileContent: String) {
        algoScope.launch {
            parseObserverableBeacons(observableBeaconsFileContent)
        }
    }

    /**
     * Like prepareDataAsync, both string getters hand back a Deferred already completed on the
     * algorithm thread.
     */
    suspend fun getInitSettingsWrapperAsync() : Deferred<String> = withContext(algoContext) {
        async(block = AzulWrapperGetInitSettingsWrapperAsyncClosure2x1(this@AzulWrapper))
    }

    suspend fun getDynamicValuesWrapperAsync() : Deferred<String>  = withContext(algoContext) {
        async(block = AzulWrapperGetDynamicValuesWrapperAsyncClosure2x1(this@AzulWrapper))
    }

    /**
     * Takes effect on the next pressure reading and provider update. Baseline, floor history and
     * currentFloorId are kept, so switching it back on resumes with the old state.
     */
    fun setStabilizeFloorSwitching(enabled: Boolean) {
        stabilizeFloorSwitching = enabled
    }

    /**
     * Feeds a barometer reading to the floor-switching gate, which only runs while floor switching
     * is stabilized.
     */
    fun onPressureUpdate(pressureReading: Float) {
        if (stabilizeFloorSwitching) {
            checkFloorStabilization(pressureReading)
        }
    }

    /**
     * Unlike the other native feeds, this calls feedGuidePlan directly on the caller's thread
     * instead of through algoScope.
     */
    fun setGuidePlanNodes(nodes: Array<Node>) {
        feedGuidePlan(nodes)
    }

    fun setPrismReferenceDataWrapper(fingerprintContent: String) {
        algoScope.launch {
            setPrismReferenceData(fingerprintContent)
        }
    }

    fun setPrismTestDataWrapper(testDataContent: String) {
        algoScope.launch {
            setPrismTestData(testDataContent)
        }
    }

    fun run() {
        algoScope.launch {
            runAlgorithm()
        }
    }

    fun runAlgorithmFromCookWrapper() {
        algoScope.launch {
            runAlgorithmFromCook()
        }
    }

    fun cookAlgorithmInputWrapper() {
        algoScope.launch {
            cookAlgorithmInput()
        }
    }

    /**
     * Queues native deinit, the flag reset, stopPlayback and then the teardown, all in that order
     * on the algorithm thread. Once algoJob is cancelled, later launches in either scope do not
     * run.
     */
    fun deInit() {
        algoScope.launch {
            deInitAlgorithm()
            this@AzulWrapper.initialized = false
            this@AzulWrapper.hasAcquiredBluedot = false

            // stopPlayback launches its native stop in algoScope. The cancel is queued after it,
            // so the stop runs first.
            stopPlayback()

            // Closing algoContext shuts down the single executor, so after this cancel nothing
            // further can be dispatched to it.
            algoScope.launch {
                algoJob.cancel()
                algoContext.close()
            }
        }
    }

    fun reset() {
        algoScope.launch {
            resetAlgorithm()
        }
    }

    /**
     * Stores the listener and resets native state for playback on the algorithm thread before
     * starting. startRecording shares sessionReplayJob, so starting either one replaces the
     * reference to the other's job.
     */
    fun startPlayback(logFileContent: String, maxIterations: Int, playbackListener: PlaybackListener?) {
        sessionReplayJob = algoScope.launch {
            this@AzulWrapper.playbackListener = playbackListener
            resetAlgorithmForPlayback()
            startPlaybackNative(logFileContent, maxIterations)
        }
    }

    /**
     * True while the most recent playback or recording coroutine is running; false if none was
     * started or it has finished or been cancelled.
     */
    fun getPlaybackCoroutineStatus(): Boolean {
        return sessionReplayJob?.isActive ?: false
    }

    fun startRecording(
            _venuename: String,
            buildingId: Long,
            startingFloorId: Long,
            _platform: String,
            _deviceName: String,
            _deviceType: String,
            _deviceOS: String,
            _notes: String) {

        sessionReplayJob = algoScope.launch {
            startRecordingWithAttributesNative(_venuename, buildingId, startingFloorId, _platform, _deviceName, _deviceType, _deviceOS, _notes)
        }
    }

    /**
     * The log string is read synchronously on the caller's thread and handed to the callback
     * before the recording job is cancelled and the native stop is queued.
     */
    fun stopRecording(stopRecordingCallback: StopRecordingCallback) {

        stopRecordingCallback.onRecordingStopped(getLogFileString())

        sessionReplayJob?.cancel()
        algoScope.launch {
            // Resolves to the no-argument native stopRecording, not this method, because the
            // parameter lists differ.
            stopRecording()
        }
    }

    /**
     * Clears playbackListener on the algorithm thread; playback callbacks that run on the main
     * thread after that find null and do nothing.
     */
    fun stopPlayback() {
        sessionReplayJob?.cancel()

        algoScope.launch {
            playbackListener = null
            stopPlaybackNative()
        }
    }

    fun testLogWrapper() {
        testLog()
    }

    /**
     * Completes only after native init has run and initialized is true, since withContext waits
     * for the async child.
     */
    suspend fun initAsync():Deferred<Unit> = withContext(algoContext){
        async(block = AzulWrapperInitAsyncClosure2x1(this@AzulWrapper))
    }

    /**
     * The initialized check runs on the algorithm thread when the coroutine executes, so readings
     * that reach that thread before the init closure sets the flag are dropped.
     */
    fun setAccelerometerDataWrapper(accelerometerData: FloatArray) {
        algoScope.launch {
            if (initialized) {
                setAccelerometerData(accelerometerData)
            }
        }
    }

    fun setGyroDataWrapper(gyroData: FloatArray) {
        algoScope.launch {
            if (initialized) {
                setGyroData(gyroData)
            }
        }
    }

    fun setHeadingWrapper(heading: Float) {
        algoScope.launch {
            if (initialized) {
                setHeading(heading)
            }
        }
    }

    /**
     * Forwards without the initialized check that the three wrappers above make.
     */
    fun setOrientationDataWrapper(orientationData: FloatArray) {
        algoScope.launch {
            setOrientationData(orientationData)
        }
    }

    /**
     * Synchronized per instance, and an empty list is ignored. The list is copied to an array on
     * the caller's thread, so later changes to the caller's list do not reach the queued native
     * call.
     */
    @Synchronized
    fun setReceivedBeaconsWrapper(receivedBeacons: List<BeaconReading>) {
        if (!receivedBeacons.isEmpty()) {
            val nativeBeacons = receivedBeacons.toTypedArray()
            for (beacon in nativeBeacons) {
                Log.d(TAG, "Received Beacons " + beacon.toString())
            }
            algoScope.launch {
                setReceivedBeacons(nativeBeacons)
            }
        }
    }

    fun addBluedotUpdatedListener(listener: BluedotUpdatedListener) {
        bluedotUpdatedListeners.add(listener)
    }

    fun removeBluedotUpdatedListener(listener: BluedotUpdatedListener?) {
        bluedotUpdatedListeners.remove(listener)
    }


    /**
     * Floor gate for provider locations, run on the caller's thread before the native feed is
     * queued. The first report sets currentFloorId outright, and later reports on the same floor
     * pass. A different floor passes only when it holds a strict majority over the current floor
     * in recent readings and the pressure gate has set allowFloorSwitching. A rejected update is
     * never forwarded.
     */
    private fun isProviderUpdateValid(reportedFloorId: Long): Boolean {
        Log.d(TAG, "currentFloorId = " + currentFloorId + "\t\treportedFloorId: " + reportedFloorId)
        var allowProviderUpdate = true

        //If the current floor is not known yet, allow the update (force a floor switch)
        if (currentFloorId == -1L) {
            currentFloorId = reportedFloorId
            updateHistoricFloorData(reportedFloorId)

            allowProviderUpdate = true
        } else {

            // Recorded before the vote so the new reading counts in isFloorChangePossible.
            updateHistoricFloorData(reportedFloorId)

            Log.v(TAG, "stabilizeFloorSwitching = $stabilizeFloorSwitching")

            //Filter out bogus floor switches (only runs if enabled)
            if (stabilizeFloorSwitching && currentFloorId != reportedFloorId) {
                Log.v(TAG, "Checking pressure conditions and previous location updates for possible floor switch")
                val isFloorSwitchPossible = isFloorChangePossible(reportedFloorId)
                Log.v(TAG, "isFloorSwitchPossible = " + isFloorSwitchPossible + "\t\tallowFloorSwitching = " + allowFloorSwitching)

                if (isFloorSwitchPossible && allowFloorSwitching) {
                    Log.v(TAG, "Switching floors to floorID = $reportedFloorId")
                    currentFloorId = reportedFloorId
                    // The new floor invalidates the old baseline. allowFloorSwitching keeps its
                    // last value until checkFloorStabilization has gathered and accepted a new
                    // baseline.
                    resetPressureBaseline()
                } else {
                    // When both conditions fail, the majority message is the one reported.
                    val droppedLocationMessage = if (!isFloorSwitchPossible) "Location update dropped -- majority not met" else "Location update dropped -- pressure not changing"
                    Log.w(TAG, droppedLocationMessage)

                    debugListener?.let {
                        // Posted on the main thread; the closure reads debugListener again when it
                        // runs.
                        mainThreadScope.launch(block = AzulWrapperIsProviderUpdateValidClosure(droppedLocationMessage, this@AzulWrapper))
                    }

                    allowProviderUpdate = false
                }
            }
        }

        return allowProviderUpdate
    }

    /**
     * GPS positions skip the floor gate and are always queued.
     */
    fun setGPSBluedotPosition(lat: Double, lon: Double, floorId: Long, accuracyMeters: Double) {
        algoScope.launch {
            setGPSProviderRawLocation(lat, lon, floorId, accuracyMeters)
        }
    }

    /**
     * With stabilization off the gate is skipped. With it on, isProviderUpdateValid also updates
     * floor history and currentFloorId, so calling it twice for one report would count that floor
     * twice.
     */
    fun setIndoorAtlasBluedotPosition(lat: Double, lon: Double, floorId: Long, horizontalAccuracy: Double) {
        if (!stabilizeFloorSwitching || isProviderUpdateValid(floorId)) {
            algoScope.launch {
                setIndoorAtlasRawLocation(lat, lon, floorId, horizontalAccuracy)
            }
        }
    }

    fun setMistBluedotPosition(x: Double,
                               y: Double,
                               ratioX: Double,
                               ratioY: Double,
                               floorId: Long,
                               xyMarker1: IndoorLocation,
                               xyMarker2: IndoorLocation,
                               xyMarker3: IndoorLocation) {

        // Same floor gate as setIndoorAtlasBluedotPosition.
        if (!stabilizeFloorSwitching || isProviderUpdateValid(floorId)) {
            algoScope.launch {
                setMistProviderRawLocation(x, y, ratioX, ratioY, floorId, xyMarker1, xyMarker2, xyMarker3)
            }
        }
    }

    fun setCMXBluedotPosition(lat: Double, lon: Double, floorId: Long) {

        // Same floor gate as setIndoorAtlasBluedotPosition.
        if (!stabilizeFloorSwitching || isProviderUpdateValid(floorId)) {
            algoScope.launch {
                setCMXProviderRawLocation(lat, lon, floorId)
            }
        }

    }

    fun getBeacons(): Array<BeaconSpec> {
        return observerableBeacons
    }

    /**
     * The apply block only logs the size; the same array is returned.
     */
    fun getEdges(): Array<Edge> {
        graphEdges.apply {
            Log.d("AzulWrapper", "edges array size " + size)
        }
        return graphEdges
    }

    /**
     * Fixed values that applyPlatformConfig copies into every Settings; unlike the other fields
     * there, they do not come from the platform configuration.
     */
    object MarkovSettings {
        const val NUMBER_OF_READINGS = 100
        const val READING_INTERVAL = 0.005

        const val MAXIMUM_WALK_THRESHOLD = 0.01
        const val MINIMUM_WALK_THRESHOLD = 0.00005

        const val MAXIMUM_QUEUE_SIZE = 200

        const val COMPUTED_SPEED_LINEAR_VALUE_1 = 148.4
        const val COMPUTED_SPEED_LINEAR_VALUE_2 = 0.65
    }

    /**
     * Copies beacon floor, blackout, sample-age and sample-count limits from the platform
     * configuration, plus the fixed Markov values. The BLE and accelerometer blocks run only when
     * those sections are present; otherwise the Settings defaults stay.
     */
    private fun applyPlatformConfig(platformConfiguration: PlatformConfiguration, settings: Settings) {
        settings.apply {
            BEACON_MIN_TO_ENTER_FLOOR = platformConfiguration.beaconMinToEnterFloor
            BEACON_MIN_TO_STAY_ON_FLOOR = platformConfiguration.beaconMinToStayOnFloor
            BEACON_BLACKOUT_DURATION_LOST_TOP = platformConfiguration.beaconBlackoutDurationWhenLostTop.toDouble()

            BEACON_HISTORY_MAXAGE_STATIONARY = platformConfiguration.beaconMaxSampleAgeStationary.toDouble()
            BEACON_HISTORY_MAXAGE_MOVING = platformConfiguration.beaconMaxSampleAgeWalking.toDouble()
            BEACON_MINSAMPLES_TO_CALCULATE_STATIONARY = platformConfiguration.beaconMinSamplesToCalculateStationary
            BEACON_MINSAMPLES_TO_CALCULATE_WALKING = platformConfiguration.beaconMinSamplesToCalculateWalking

            MARKOV_NUM_READINGS = MarkovSettings.NUMBER_OF_READINGS
            MARKOV_READING_INTERVAL = MarkovSettings.READING_INTERVAL
            MARKOV_WALK_THRESHOLD_MAX = MarkovSettings.MAXIMUM_WALK_THRESHOLD
            MARKOV_WALK_THRESHOLD_MIN = MarkovSettings.MINIMUM_WALK_THRESHOLD
            MARKOV_MAX_QUEUE_SIZE = MarkovSettings.MAXIMUM_QUEUE_SIZE
            MARKOV_COMPUTED_SPEED_LINEAR_VALUE_1 = MarkovSettings.COMPUTED_SPEED_LINEAR_VALUE_1
            MARKOV_COMPUTED_SPEED_LINEAR_VALUE_2 = MarkovSettings.COMPUTED_SPEED_LINEAR_VALUE_2

            platformConfiguration.ble?.apply {
                bluetoothValHigh = valHigh
                bluetoothValMidHigh = valMidHigh
                bluetoothValMidLow = valMidLow
                bluetoothValLow = valLow
                bluetoothValBoost = valBoost
            }

            platformConfiguration.accelerometer?.apply {
                accelerometerScaleFactorX = xScaleFactor
                accelerometerScaleFactorY = yScaleFactor
                accelerometerScaleFactorZ = zScaleFactor
                settings.normalizedCoefficient = normalizedCoefficient
            }
        }
    }

    /**
     * Builds one BeaconFamily per entry of beaconFamilies, in the same order, converting values to
     * the BeaconFamily field types.
     */
    private fun beaconImplListToBeaconFamilies(currentConfig: PlatformConfiguration): ArrayList<BeaconFamily> = ArrayList<BeaconFamily>().apply {
        for (beacon: Beacon in currentConfig.beaconFamilies) {
            this.add(BeaconFamily().apply {
                UUID = beacon.uuid
                Description = beacon.description
                ATTENUATION = beacon.attenuation.toFloat()
                MIN_BEACON_POWER = beacon.minBeaconPower.toDouble()
                BEACON_MAX_POWER_STDDEV = beacon.maxBeaconPowerStdDev.toDouble()
                BEACON_MAX_SAMPLE_BAD = beacon.maxBeaconSampleBad
                BEACON_MINSAMPLES_PER_SECOND = beacon.minBeaconSamplesPerSecond
                BEACON_NEAR_PORTAL_POWER = beacon.beaconPortalPowerNearby.toDouble()
                BEACON_PORTAL_POWER_DELTA = beacon.beaconPortalPowerDelta.toDouble()
            })
        }
    }

    /**
     * Assembles the full native Settings: device model, platform values, beacon families, then one
     * sub-config per provider present in the building. Providers whose config is null keep
     * whatever Settings() starts with. The prism step reads the fingerprintManager field, so that
     * field must be set first, as the prepare closure does.
     */
    internal fun buildingToSettings(building: Building, nodes: JSONObject, hardwareConfig: PlatformConfiguration): Settings {

        val settings = Settings()

        settings.DEVICE_TYPE = Build.MODEL

        applyPlatformConfig(hardwareConfig, settings)

        // Beacon families come from building.android, not from the hardwareConfig argument.
        settings.BEACON_FAMILIES = beaconImplListToBeaconFamilies(building.android)

        // Without a prism config ELM falls back to a default ConfigELM; in either case
        // defaultFloorId is then forced to -1.
        settings.CONFIG_ELM = building.prismConfig?.let { elmConfigToSettingElmConfig(it) } ?: ConfigELM()
        settings.CONFIG_ELM.defaultFloorId = -1

        building.vbleConfig?.let {
            // VBLE gets per-floor corner points built from the building floors and the XY marker
            // nodes.
            settings.CONFIG_VBLE = vbleConfigToSettingsBeaconConfig(building.vbleConfig, extractReferencePoints(building,nodes))
        }

        building.cmxConfig?.let {
            settings.CONFIG_CMX = cmxConfigToSettingsCMXConfig(building.cmxConfig)
        }

        building.prismConfig?.let {
            settings.CONFIG_PRISM = prismConfigToSettingsPrismConfig(building.prismConfig)
        }

        // An active audit config is attached for every building.
        settings.CONFIG_AUDIT = ConfigAudit().apply {
                active = true
        }

        settings.CONFIG_GUIDE_PLAN = ConfigGuidePlan()

        building.gpsConfig?.let {
            settings.CONFIG_GPS = gpsConfigToSettings(building.gpsConfig)
            // the GPS default floor is used only if no other config has set the default floor id
            if (settings.CONFIG_ELM.defaultFloorId == -1L) {
                settings.CONFIG_ELM.defaultFloorId = building.gpsConfig.defaultFloorId
            }
        }

        return settings
    }

    private fun gpsConfigToSettings(gps: Gps): ConfigGPS {

        val config = ConfigGPS()
        config.active = true
        config.confidenceFactor = gps.confidenceFactor
        config.acceptanceRadius = gps.acceptanceRadius

        return config
    }

    private fun elmConfigToSettingElmConfig(prism: Prism): ConfigELM {
        return ConfigELM().apply {
            movingMaxWindow = prism.elmMovingMaxWindow
            stationaryMaxWindow = prism.elmStationaryMaxWindow
        }
    }

    /**
     * Scans nodes.data for entries on the given floor named XY_MARKER_1, XY_MARKER_2 or
     * XY_MARKER_3 and returns them keyed by name. A later duplicate name replaces an earlier one.
     * A JSONException from a missing key stops the scan and returns the markers found so far.
     */
    private fun extractCurrentFloorXYMarkers(nodes: JSONObject, currentFloorId: Long): Map<String, IndoorLocation> {

        Log.d(TAG, "Extracting XY Markers for floor id  = $currentFloorId")

        val markers = hashMapOf<String, IndoorLocation>()

        try {
            val nodesData = nodes.getJSONArray("data")
            val numNodes = nodesData.length()
            if (numNodes > 0) {
                for (i in 0 until numNodes) {
                    val curNode = nodesData.getJSONObject(i)

                    val floorId = curNode.getString("floorId")
                    val name = curNode.getString("name")

                    // Floor match is a string comparison against the id's decimal form.
                    if (floorId != null && floorId == currentFloorId.toString()) {
                        if (name == "XY_MARKER_1" || name == "XY_MARKER_2" || name == "XY_MARKER_3") {
                            val location = curNode.getJSONObject("location")
                            val lat = location.getDouble("latitude")
                            val lon = location.getDouble("longitude")
                            markers.put(name, IndoorLocation(lat, lon, currentFloorId))
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            Log.e("TAG", e.message ?: "")
        }

        return markers
    }

    /**
     * Returns, for every building floor, four corner locations keyed topLeft, topRight, bottomLeft
     * and bottomRight. Corners come from the floor's map reference points unless all three XY
     * markers exist for that floor, in which case the markers replace them.
     */
    private fun extractReferencePoints(building: Building, nodes: JSONObject): Map<Long, Map<String, IndoorLocation>> {

        val mapOfFloors = HashMap<Long, HashMap<String, IndoorLocation>>()

        for ((floorId, _, mapReferencePoints) in building.floors) {
            Log.d(TAG, "Adding reference points for floor id = $floorId")

            val referencePointsMap = hashMapOf<String, IndoorLocation>()

            // A missing latitude or longitude becomes 0.0.
            referencePointsMap["topLeft"] = IndoorLocation(mapReferencePoints.topLeft["latitude"] ?: 0.0,
                    mapReferencePoints.topLeft["longitude"] ?: 0.0, floorId.toLong())

            referencePointsMap["topRight"] = IndoorLocation(mapReferencePoints.topRight["latitude"] ?: 0.0,
                    mapReferencePoints.topRight["longitude"] ?: 0.0, floorId.toLong())

            referencePointsMap["bottomLeft"] = IndoorLocation(mapReferencePoints.bottomLeft["latitude"] ?: 0.0,
                    mapReferencePoints.bottomLeft["longitude"] ?: 0.0, floorId.toLong())

            referencePointsMap["bottomRight"] = IndoorLocation(mapReferencePoints.bottomRight["latitude"] ?: 0.0,
                    mapReferencePoints.bottomRight["longitude"] ?: 0.0, floorId.toLong())

            val xyMarkers = extractCurrentFloorXYMarkers(nodes, floorId.toLong())
            // The marker map can hold only the three marker names as keys, so size 3 means all
            // three were found and the fallbacks below never apply.
            if (xyMarkers.size == 3) {
                Log.d(TAG, "XY Markers found for floor id = $floorId-- overriding map points")
                val xyMarker1 = xyMarkers["XY_MARKER_1"] ?: IndoorLocation(0.0, 0.0, -1)
                val xyMarker2 = xyMarkers["XY_MARKER_2"] ?: IndoorLocation(0.0, 0.0, -1)
                val xyMarker3 = xyMarkers["XY_MARKER_3"] ?: IndoorLocation(0.0, 0.0, -1)

                referencePointsMap["topLeft"] = xyMarker1
                referencePointsMap["topRight"] = xyMarker2
                referencePointsMap["bottomRight"] = xyMarker3

                //Fake the last one from the other three markers
                val diffLat = xyMarker3.lat - xyMarker2.lat
                val diffLon = xyMarker3.lon - xyMarker2.lon

                // bottomLeft = marker1 + (marker3 - marker2), completing a parallelogram. Example:
                // markers (10,20), (10,30) and (5,30) give a diff of (-5,0) and a bottomLeft of
                // (5,20).
                val fakeXYMarker4 = IndoorLocation(xyMarker1.lat + diffLat, xyMarker1.lon + diffLon, floorId.toLong())
                referencePointsMap["bottomLeft"] = fakeXYMarker4
            }

            mapOfFloors[floorId.toLong()] = referencePointsMap
        }

        return mapOfFloors
    }

    /**
     * Marks VBLE active and maps each vble floor id to its maasId as a Long; a repeated id keeps
     * the last maasId.
     */
    private fun vbleConfigToSettingsBeaconConfig(vble: Vble, floors: Map<Long, Map<String, IndoorLocation>>): ConfigVble {
        return ConfigVble().apply {
            type = vble.type
            active = true
            confidenceFactor = vble.confidenceFactor
            mobileSdkKey = vble.mobileSdkKey
            floorIDMapping = hashMapOf<String, Long>().apply {
                vble.floors.forEach { put(it.id, it.maasId.toLong()) }
            }

            referencePointsMapping = floors
        }
    }

    private fun cmxConfigToSettingsCMXConfig(cmx: CMX): ConfigCMX {
        return ConfigCMX().apply {
                active = true
                confidenceFactor = cmx.confidenceFactor

                // Entries are written into the floorIDMapping the new ConfigCMX already holds,
                // with values widened to Long.
                cmx.floorIDMapping.entries.forEach {
                    floorIDMapping[it.key] = it.value.toLong()
            }

            venueGuid = cmx.venueGuid
            maximumLingeringTime = cmx.maximumLingeringTime
            minimalStationaryTime = cmx.minimalStationaryTime
        }
    }

    /**
     * Prism is always marked active. The floor mapping, floorId -1 and an empty reference file are
     * set only when a fingerprintManager exists; per-floor fingerprint paths then arrive through
     * computeFingerprint.
     */
    private fun prismConfigToSettingsPrismConfig(prism: Prism): ConfigPrism {
        return ConfigPrism().apply {
            active = true
            confidenceFactor = prism.confidenceFactor

            movingMaxWindow = prism.movingMaxWindow
            stationaryMaxWindow = prism.stationaryMaxWindow
            fingerprintManager?.let {
                floorIDMapping = it.floorIdMapping
                floorId = -1
                referenceFile = ""
            }
        }
    }

    /**
     * Pressure gate fed by onPressureUpdate. It collects 50 readings, then accepts their mean as
     * the baseline only if their spread is under 0.08; a wider spread discards them and starts
     * over. Once a baseline exists and a floor is known, each reading sets allowFloorSwitching to
     * whether it differs from the baseline by more than 0.25.
     */
    private fun checkFloorStabilization(pressureReading: Float) {
        if (baselinePressures.size < BASELINE_PRESSURE_MAX_SIZE) {
            //Gather baseline pressure data
            Log.v(TAG, "Gathering Baseline Pressure Data -- Size: " + baselinePressures.size)
            // Gathering readings are only stored; they leave allowFloorSwitching unchanged.
            baselinePressures.add(pressureReading)
        } else {
            //Baseline pressure has not yet been set
            if (baselinePressure == -1f) {

                //Check convergence condition of readings before setting the baseline
                var maxPressure = java.lang.Float.MIN_VALUE
                var minPressure = java.lang.Float.MAX_VALUE

                //Find the range of the gathered readings
                for (recordedPressure in baselinePressures) {
                    if (recordedPressure > maxPressure) {
                        maxPressure = recordedPressure
                    }
                    if (recordedPressure < minPressure) {
                        minPressure = recordedPressure
                    }
                }

                // Example: readings between 1013.20 and 1013.26 have a spread of 0.06, under 0.08,
                // so the baseline becomes their mean; a spread of 0.10 clears the buffer instead.
                if (Math.abs(maxPressure - minPressure) < BASELINE_PRESSURE_MAX_AMPLITUDE) {
                    //Set baseline pressure
                    var sum = 0.0f
                    for (pressure in baselinePressures) {
                        sum += pressure
                    }

                    // The buffer holds exactly BASELINE_PRESSURE_MAX_SIZE readings here, so this
                    // is their mean.
                    baselinePressure = sum / BASELINE_PRESSURE_MAX_SIZE

                    Log.d(TAG, "Baseline pressure set to $baselinePressure")
                } else {
                    // Returns without evaluating the current reading, and the next 50 readings
                    // form a new candidate baseline.
                    baselinePressures.clear()
                    return
                }
            }

            //Once baseline has been set, determine if this is a valid addition
            //We need to know what the current floor is before changing floors
            if (currentFloorId == -1L) {
                // Without a known floor the pressure gate never blocks.
                Log.w(TAG, "Current floor not set yet -- allowing floor switching")
                allowFloorSwitching = true
            } else {
                // Example: a baseline of 1013.23 and a reading of 1012.95 give a delta of 0.28,
                // over 0.25, so switching is allowed; a reading of 1013.10 gives 0.13 and blocks
                // it.
                val pressureDelta = Math.abs(pressureReading - baselinePressure)
                Log.v(TAG, "Baseline Pressure: " + baselinePressure + "\t\tCurrent Pressure: " + pressureReading + "\t\tDifference: " + pressureDelta)

                //Allow floor switching only if the pressure changed enough
                allowFloorSwitching = if (pressureDelta > PRESSURE_FLOOR_SWITCHING_THRESHOLD) {
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Keeps the newest five floor ids, newest first: below five it only prepends, otherwise it
     * drops the oldest before prepending.
     */
    private fun updateHistoricFloorData(newFloorId: Long) {
        if (pastFloorIdReadings.size < PAST_FLOOR_READINGS_BUFFER_SIZE) {
            pastFloorIdReadings.addFirst(newFloorId)
        } else {
            pastFloorIdReadings.removeLast()
            pastFloorIdReadings.addFirst(newFloorId)
        }

        val floorReadingsLog = StringBuilder("Past 5 Floor Readings: ")
        for (floorInstance in pastFloorIdReadings) {
            floorReadingsLog.append(floorInstance).append(" ")
        }

        Log.v(TAG, floorReadingsLog.toString())
    }

    /**
     * Counts readings in the history that equal currentFloorId and readings that equal the
     * candidate floor; ids of other floors count for neither. Example: current 2 with history
     * [3,3,2,2,3] gives 3 against 2, so true; [3,3,2,2,4] gives a 2-2 tie, so false.
     */
    private fun isFloorChangePossible(newFloorId: Long): Boolean {

        var countOfNewFloor = 0
        var countOfCurrentFloor = 0

        for (pastFloorId in pastFloorIdReadings) {
            if (pastFloorId == currentFloorId) {
                ++countOfCurrentFloor
            } else if (pastFloorId == newFloorId) {
                ++countOfNewFloor
            }
        }

        return countOfNewFloor > countOfCurrentFloor
    }

    /**
     * Clears both the buffer and the baseline value so checkFloorStabilization starts gathering
     * again.
     */
    private fun resetPressureBaseline() {
        Log.w(TAG, "Pressure baseline reset")
        baselinePressures.clear()
        baselinePressure = -1f
    }

    /**
     * Queued, so the native path update happens after this returns.
     */
    private fun setPrismFloorFingerprintDataPathWrapper(fingerprintPath: String, floorId: Long) {
        algoScope.launch {
            setPrismFloorFingerprintDataPath(fingerprintPath, floorId)
        }
    }


    ///////////////////////////////////////////

    // Delegate methods

    private fun onBluedotPositionUpdate(lat: Double, lon: Double, confidenceFactor: Float, confidenceRadius: Float, floorId: Long) {
        // Bluedot delegate. When fingerprinting is on and a valid floor id differs from the floor
        // whose fingerprint is loaded, the update is used only to load that floor's fingerprint
        // and is not reported. Otherwise an update at exactly 0,0 is dropped, and the rest goes to
        // the bluedot listeners, the debug listener and the algorithm listener on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.v(TAG, "Bluedot Callback - Running on Main Thread")
        } else {
            Log.v(TAG, "Bluedot Callback - NOT Running on Main Thread")
        }

        Log.d(TAG, "Bluedot positionUpdate from azul wrapper")
        Log.d(TAG, "Lat: $lat\tLon: $lon\tConf Factor: $confidenceFactor\tConf Rad: $confidenceRadius\tFloor Id: $floorId")
        Log.d(TAG, "currentPrismId: $currentPrismFloorId   floorId: $floorId")

        if (fingerprintManager != null && currentPrismFloorId != floorId && floorId != -1L) {
            // -1 means no fingerprint has been loaded yet, so this is the first valid floor since
            // the init closure stamped loadAzulStartTime.
            if (currentPrismFloorId == -1L) {
                val endTime = System.currentTimeMillis()
                val elapsedSeconds = (endTime - loadAzulStartTime) / 1000.0
                Log.d(TAG, "/// <-- First valid floorId found by Azul -- Elapsed Time: $elapsedSeconds seconds")
            }

            Log.d(TAG, "isGeneratingFingerprint = $isGeneratingFingerprint")
            if (!isGeneratingFingerprint) {
                Log.d(TAG, "Generating fingerprint for floorId = $floorId")

                isGeneratingFingerprint = true
                computeFingerprint(floorId)
            } else {
                Log.d(TAG, "Already generating fingerprint data -- skipping this update")
            }
        } else {
            if (lat == 0.0 && lon == 0.0) {
                Log.d(TAG, "Lat/Lng is 0,0")
                return
            }

            // hasAcquiredBluedot is read and set inside the main-thread coroutines, which run one
            // after another. For the first fix, only the first listener's coroutine calls
            // onBluedotAcquired, and later ones call onBluedotUpdated.
            bluedotUpdatedListeners.forEach{
                it.apply {
                    mainThreadScope.launch{
                        if (!hasAcquiredBluedot) {
                            onBluedotAcquired(LatLng(lat, lon), floorId, confidenceRadius)
                            hasAcquiredBluedot = true
                        } else {
                            onBluedotUpdated(LatLng(lat, lon), floorId, confidenceRadius)
                        }
                    }
                }
            }

            if (debugListener != null) {
                toStringDynamicValues()
                mainThreadScope.launch {
                    // motionType 0 shows as STATIONARY; any other value shows as WALKING.
                    var motionStr: String = if (motionType == 0) "STATIONARY" else "WALKING"
                    val bundle = Bundle()
                    bundle.putString("motion", motionStr)

                    debugListener.onDataReceived(bundle)
                }
            }

            mainThreadScope.launch { azulAlgorithmListener.onBluedotPositionUpdate(LatLng(lat, lon), confidenceFactor, confidenceRadius, floorId) }
        }
    }

    /**
     * Runs synchronously on the calling thread. It looks up the floor's fingerprint path and, if
     * the path is non-empty, queues the native path update and records the floor in
     * currentPrismFloorId. An empty path leaves currentPrismFloorId unchanged, so the next bluedot
     * update on that floor tries again.
     */
    private fun computeFingerprint(floorId: Long) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.v(TAG, "Fingerprint generation -- Running on Main Thread")
        } else {
            Log.v(TAG, "Fingerprint generation --  NOT Running on Main Thread")
        }

        val fingerprintPath = fingerprintManager?.getFingerprintDataPath(floorId.toInt()) ?: ""
        if (!TextUtils.isEmpty(fingerprintPath)) {
            Log.d(TAG, "/// --> Passing fingerprint to Azul")
            val fingerPassingStartTime = System.currentTimeMillis()
            Log.d(TAG, "Updating Azul with new fingerprint - floorId: $floorId")
            setPrismFloorFingerprintDataPathWrapper(fingerprintPath, floorId)
            val endTime = System.currentTimeMillis()
            // Measures only the time to queue the launch, not the native load.
            val elapsedSeconds = (endTime - fingerPassingStartTime) / 1000.0
            Log.d(TAG, " /// <-- Fingerprint passed to Azul -- Elapsed Time: $elapsedSeconds seconds")

            currentPrismFloorId = floorId
        } else {
            Log.d(TAG, "Error generating fingerprint for floor id $floorId Reason: Fingerprint content was null or empty for this floor")
        }

        // Cleared after both outcomes so a later floor change can start generation again.
        isGeneratingFingerprint = false
    }

    private fun onSendLogString(logString: String) {
        mainThreadScope.launch { azulAlgorithmListener.onSendLogString(logString) }
    }

    /**
     * Off-route delegate, counted only once a provider location exists. Example: an
     * algorithmInterval of 500 ms gives floor(5 / 0.5) = 10; calls with counter 0 to 9 only
     * increment, and from counter 10 on the error is logged. Because the counter only grows, the
     * debug error is posted once, at counter 10. An interval above 5000 ms gives a threshold of 0,
     * so the first call already reports.
     */
    private fun onStrayedTooFarFromRoute() {
        if (lastProviderLocation != null) {
            // Report only after the estimate has been off-route for about 5 seconds
            val numTimesTimesFromSegmentTillShowDialog = Math.floor(5 / (algorithmInterval / 1000.0)).toInt()
            if (numTimesTooFarFromSegment >= numTimesTimesFromSegmentTillShowDialog) {
                val title = "Managed"
                val desc = "The location provider estimate is too far from any segment to" +
                        "return a valid location. Please compare your Maas portal segments with" +
                        "the attached location update."
                Log.e(TAG, desc)
                if (numTimesTooFarFromSegment == numTimesTimesFromSegmentTillShowDialog) {
                    debugListener?.apply {
                        mainThreadScope.launch {
                            onErrorMessageReceived(title, desc)
                        }
                    }
                }
            }
            numTimesTooFarFromSegment++
        }
    }

    /**
     * Copies the native array into an ArrayList, which is what the listener receives.
     */
    private fun onEstimatedEdgePositionsUpdate(estimatedEdgePositions: Array<EstimatedEdgePosition>) {
        val dots = ArrayList(Arrays.asList(*estimatedEdgePositions))
        mainThreadScope.launch{ azulAlgorithmListener.onEstimatedEdgePositionsUpdate(dots)}
    }

    private fun onDestinationNodeChanged(edgeId: Long, compassHeading: Double) {}

    private fun onRawEstimatePositionUpdate(lat: Double, lon: Double) {
        Log.d(TAG, "Raw position update from azul wrapper")
        mainThreadScope.launch{ azulAlgorithmListener.onRawEstimatePositionUpdate(LatLng(lat, lon)) }
    }

    private fun onCompassUpdate(compassHeading: Double) {
        mainThreadScope.launch { azulAlgorithmListener.onCompassUpdate(compassHeading) }
    }

    private fun onIndoorAtlasAlgoPositionUpdate(lat: Double, lon: Double, horizontalAccuracy: Double, floorId: Long) {}

    private fun onGPSAlgoPositionUpdate(lat: Double, lon: Double, confidenceRadius: Double, floorId: Long) {
        mainThreadScope.launch { azulAlgorithmListener.onGPSAlgoPositionUpdate(lat, lon, confidenceRadius, floorId) }
    }

    private fun onMistAlgoPositionUpdate(lat: Double, lon: Double, floorId: Long) {
        Log.d(TAG, "Vble location update from azul wrapper")
        // Mist, CMX and color-dot updates set lastProviderLocation, which arms
        // onStrayedTooFarFromRoute; GPS updates do not.
        lastProviderLocation = LatLng(lat, lon)
        mainThreadScope.launch { azulAlgorithmListener.onMistAlgoPositionUpdate(lat, lon, floorId) }
    }

    private fun onCMXAlgoPositionUpdate(lat: Double, lon: Double, confidenceRadius: Double, floorId: Long) {
        Log.d(TAG, "Cmx location update from azul wrapper")
        lastProviderLocation = LatLng(lat, lon)
        mainThreadScope.launch { azulAlgorithmListener.onCMXAlgoPositionUpdate(lat, lon, confidenceRadius, floorId) }
    }

    /**
     * Reported to the listener as a floor change, together with that floor's beacons and edges.
     */
    private fun onFloorDiagInfo(floorId: Long, beaconSpecs: Array<BeaconSpec>, edges: Array<Edge>) {
        mainThreadScope.launch { azulAlgorithmListener.onFloorChanged(floorId, beaconSpecs, edges) }
    }

    //The algorithm has determined that the bluedot is outside of the beacon coverage area
    private fun onExitedBeaconCoverageArea() {
        mainThreadScope.launch { beaconCoverageAreaChangedListener.onExitedBeaconCoverageArea() }
    }

    //The algorithm has determined that the bluedot is inside the beacon coverage area
    private fun onEnteredBeaconCoverageArea() {
        mainThreadScope.launch{ beaconCoverageAreaChangedListener.onEnteredBeaconCoverageArea()}
    }

    private fun onSendError(errNo: Int, description: String) {
        // Handed to AzulWrapperOnSendErrorClosure on the main thread.
        mainThreadScope.launch(block = AzulWrapperOnSendErrorClosure(errNo, description))
    }

    private fun onColorDotPositionUpdate(lat: Double, lon: Double, horizontalAccuracy: Double, floorId: Long, red: Int, green: Int, blue: Int, alpha: Int, providerName: String) {
        Log.d(TAG, "onColorDotPositionUpdate")
        lastProviderLocation = LatLng(lat, lon)
        mainThreadScope.launch { azulAlgorithmListener.onColorDotPositionUpdate(lat, lon, horizontalAccuracy, floorId, red, green, blue, alpha, providerName) }
    }

    private fun onPrismGreenDotPositionsUpdate(prismDebugDots: Array<PrismDebugDot>) {}

    private fun onPrismRedDotPositionsUpdate(prismDebugDots: Array<PrismDebugDot>) {
        mainThreadScope.launch {azulAlgorithmListener.onPrismDebugRedDotPositionsUpdate(prismDebugDots) }
    }

    ///////////////////////////////////////////
    // Session Replay delegates
    ///////////////////////////////////////////

    fun onPlaybackIterationComplete(iterationIndex: Int) {
        // The four playback delegates read playbackListener only when their main-thread coroutine
        // runs, so once stopPlayback has cleared it they do nothing.
        mainThreadScope.launch {
            playbackListener?.onPlaybackIterationComplete(iterationIndex);
        }
    }

    fun onPlaybackFinished() {
        mainThreadScope.launch {
            playbackListener?.onPlaybackFinished();
        }
    }

    fun onPlaybackError(message: String) {
        mainThreadScope.launch {
            playbackListener?.onPlaybackError(message)
        }
    }

    fun onLogFileParsed(logFile: LogFile) {
        mainThreadScope.launch{
            playbackListener?.onLogFileParsed(logFile)
        }
    }
}
