/*
 * Coroutine body for prepareDataAsync, run on the algorithm thread. It stores the fingerprint
 * manager, builds and installs the native Settings, and queues the node, edge and beacon parses in
 * that order. It then sets scaleFactor to 1.0.
 */
package com.dorvofen.azul.wrapper

import android.text.TextUtils
import android.util.Log

import com.dorvofen.location.provider_managed.Building
import com.dorvofen.location.provider_managed.PlatformConfiguration
import com.dorvofen.location.provider_managed.fingerprinting.FingerprintManager

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

internal class AzulWrapperPrepareDataAsyncClosure2x1(
        private val wrapper: AzulWrapper,
        private val fingerprintManager: FingerprintManager?,
        private val building: Building,
        private val nodes: JSONObject,
        private val hardwareConfiguration: PlatformConfiguration,
        private val nodesString: String,
        private val edgesString: String,
        private val beaconsString: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Must come before buildingToSettings, whose prism config copies the floor mapping from
        // this manager.
        wrapper.fingerprintManager = fingerprintManager

        wrapper.azulSettings = wrapper.buildingToSettings(building, nodes, hardwareConfiguration)

        // Settings are installed directly on this thread, before the parses below are queued to
        // run after it.
        wrapper.initSettings(wrapper.azulSettings!!)

        Log.d(AzulWrapper.TAG, "Loading nodes: " + nodesString)
        wrapper.loadNodesData(nodesString)

        Log.d(AzulWrapper.TAG, "Loading edges: " + edgesString)
        wrapper.loadEdgeData(edgesString)

        // An empty beacon string is replaced with a JSON object holding an empty data array.
        if (TextUtils.isEmpty(beaconsString)) {
            wrapper.loadObservableBeaconsData("{\"data\":[]}")
        } else {
            Log.d(AzulWrapper.TAG, "Beacons passed to Azul: " + beaconsString)
            wrapper.loadObservableBeaconsData(beaconsString)
        }

        wrapper.scaleFactor = 1.0

        Log.d(AzulWrapper.TAG, "prepareData: scaleFactor=${wrapper.scaleFactor}")
    }
}
