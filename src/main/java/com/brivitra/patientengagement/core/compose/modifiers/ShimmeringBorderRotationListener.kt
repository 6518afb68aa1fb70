/*
 * Each rotation vector sample becomes a rotation matrix, then azimuth, pitch and roll in radians,
 * which are converted to degrees and published together in the shared Compose state, so readers of
 * that state see each new orientation. Accuracy changes are ignored.
 */
package com.brivitra.patientengagement.core.compose.modifiers

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.MutableState

/**
 * Rotation vector listener that stores the device orientation (azimuth, pitch, roll in degrees)
 * in [rotationState], which the shimmering border's highlight follows.
 */
internal class ShimmeringBorderRotationListener(
    private val rotationState: MutableState<Triple<Float, Float, Float>>
) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        // Nine elements give the 3x3 form of the matrix that getOrientation reads next.
        val rotationMatrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        val orientation = FloatArray(3)
        SensorManager.getOrientation(rotationMatrix, orientation)
        // One new Triple replaces all three angles at once; for example an azimuth of π/2 radians
        // is stored as 90 degrees.
        rotationState.value = Triple(
            Math.toDegrees(orientation[0].toDouble()).toFloat(),
            Math.toDegrees(orientation[1].toDouble()).toFloat(),
            Math.toDegrees(orientation[2].toDouble()).toFloat()
        )
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
