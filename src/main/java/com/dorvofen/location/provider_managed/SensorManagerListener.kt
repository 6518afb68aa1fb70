/*
 * Adapts SensorManager's callbacks onto AzulWrapper, passing each reading straight to the matching
 * wrapper method. Compass headings are also broadcast within the process through
 * LocalBroadcastManager as a CompassDebugInfo extra, so receivers registered for that action can
 * observe the raw heading.
 */
package com.dorvofen.location.provider_managed

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dorvofen.azul.wrapper.AzulWrapper
import com.dorvofen.location_core.CompassDebugInfo

/**
 * Listens for sensor updates from the [SensorManager] and sends them to Azul.
 */
internal class SensorManagerListener(context: Context,
                                     private val azulWrapper: AzulWrapper) : SensorManager.AzulSensorManagerListener {
    private val broadcastMgr = LocalBroadcastManager.getInstance(context)

    /**
     * The heading is widened to Double for CompassDebugInfo; receivers must register for this
     * action string and read this extra key, both defined only here.
     */
    private fun broadcastRawCompassUpdate(heading: Float) {
        val pwRawCompassDebugInfoReceivedAction = "pw_raw_compass_debug_info_received"
        val extraRawCompassDebugInfo = "compass_debug_info"
        Intent().run {
            putExtra(extraRawCompassDebugInfo, CompassDebugInfo(heading.toDouble()))
            action = pwRawCompassDebugInfoReceivedAction
            broadcastMgr.sendBroadcast(this)
        }
    }

    override fun onAccelerometerDataUpdate(accelerometerData: FloatArray) {
        azulWrapper.setAccelerometerDataWrapper(accelerometerData)
    }

    /**
     * Azul receives the heading before the debug broadcast is sent.
     */
    override fun onCompassHeadingUpdate(heading: Float) {
        azulWrapper.setHeadingWrapper(heading)

        broadcastRawCompassUpdate(heading)
    }

    override fun onGyroUpdate(gyroData: FloatArray) {
        azulWrapper.setGyroDataWrapper(gyroData)
    }

    override fun onOrientationUpdate(orientationData: FloatArray) {
        azulWrapper.setOrientationDataWrapper(orientationData)
    }

    override fun onPressureUpdate(pressureReading: Float) {
        azulWrapper.onPressureUpdate(pressureReading)
    }
}
