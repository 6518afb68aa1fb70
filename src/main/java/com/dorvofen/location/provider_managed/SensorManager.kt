/*
 * Registers for five motion and environment sensors, turns each raw event into the form Azul
 * expects, and forwards it through AzulSensorManagerListener. onSensorChanged dispatches by sensor
 * type to a handler. The accelerometer and magnetometer handlers share the gravity and
 * geomagneticData fields, and a compass heading is computed only once both hold a three-value
 * reading, after which both are cleared. Callers use start to register with the system sensor
 * service and stop to unregister, and start calls stop first and clears the shared readings. If
 * the system sensor service is unavailable, both calls only log and return.
 */
package com.dorvofen.location.provider_managed

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.util.Log

/**
 * Wrapper for the accelerometer, magnetometer, gyroscope, barometer and game rotation vector sensors.
 */
internal class SensorManager(
    context: Context,
    private val listener: AzulSensorManagerListener
) : SensorEventListener {
    companion object {
        val TAG = SensorManager::class.java.simpleName
    }

    /**
     * Array callbacks receive exactly NUMBER_OF_AXES values, since each handler checks the size
     * before calling.
     */
    interface AzulSensorManagerListener {
        fun onAccelerometerDataUpdate(accelerometerData: FloatArray)
        fun onGyroUpdate(gyroData: FloatArray)
        fun onPressureUpdate(pressureReading: Float)
        fun onOrientationUpdate(orientationData: FloatArray)
        fun onCompassHeadingUpdate(heading: Float)
    }

    /**
     * Null when the service lookup fails or returns another type; start and stop then do nothing
     * but log.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE)
            as? android.hardware.SensorManager
    /**
     * Each entry pairs a default sensor, null if the device lacks that type, with its sampling
     * rate; start and stop skip null sensors, so missing hardware simply produces no callbacks for
     * that type.
     */
    private val sensors: List<Pair<Sensor?, Int>> = listOf(
        Pair(sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            android.hardware.SensorManager.SENSOR_DELAY_FASTEST),
        Pair(sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
            android.hardware.SensorManager.SENSOR_DELAY_NORMAL),
        Pair(sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
            android.hardware.SensorManager.SENSOR_DELAY_GAME),
        Pair(sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE),
            android.hardware.SensorManager.SENSOR_DELAY_UI),
        Pair(sensorManager?.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),
            android.hardware.SensorManager.SENSOR_DELAY_UI))

    /**
     * Latest magnetometer and raw accelerometer readings, kept between events because a heading
     * needs one of each; null means there has been no reading since the last heading or start.
     */
    private var geomagneticData: FloatArray? = null
    private var gravity: FloatArray? = null

    private fun clearHeadingSensorEventData() {
        geomagneticData = null
        gravity = null
    }

    private fun clearSensorEventData() {
        clearHeadingSensorEventData()
    }

    /**
     * This method will take a rotation vector and convert it to orientation angles.
     * The rotation matrix is derived from the rotation vector, then that is remapped with
     * [android.hardware.SensorManager.remapCoordinateSystem], at which point the angles can finally be
     * computed from that remapped matrix. Each angle is negated.
     */
    private fun getOrientationFromRotation(rotationVector: FloatArray): FloatArray? {
        // Guards the caller's take(3): a vector with fewer than three values yields no
        // orientation.
        if (rotationVector.size != NUMBER_OF_AXES) {
            return null
        }

        val rotationMatrix = FloatArray(ROW_MATRIX_LENGTH)
        android.hardware.SensorManager
            .getRotationMatrixFromVector(rotationMatrix, rotationVector)

        // The new X axis is the device's X axis and the new Y axis is the device's Z axis before
        // the angles are taken.
        val remappedMatrix = FloatArray(ROW_MATRIX_LENGTH)
        android.hardware.SensorManager
            .remapCoordinateSystem(rotationMatrix,
                android.hardware.SensorManager.AXIS_X,
                android.hardware.SensorManager.AXIS_Z,
                remappedMatrix)

        val orientationVector = FloatArray(NUMBER_OF_AXES)
        android.hardware.SensorManager
            .getOrientation(remappedMatrix, orientationVector)

        // getOrientation fills azimuth, pitch and roll in radians; all three are negated, e.g. 0.5
        // becomes -0.5.
        return orientationVector.map { it * -1 }.toFloatArray()
    }

    private fun handleAccelerometerSensorEvent(eventValues: FloatArray) {
        // Raw values in m/s² are kept, unconverted and unflipped, for the heading calculation.
        gravity = eventValues.take(3).toFloatArray()

        // The values are converted to g units and flipped by -1.
        val accelerometerFloatArray = eventValues.take(NUMBER_OF_AXES).map {
            (it / METERS_PER_SECOND_SQUARED_IN_ONE_G_UNIT) * -1
        }.toFloatArray()
        // Example: a reading of 9.80665 m/s² becomes -1.0; the size check drops events with fewer
        // than three values.
        if (accelerometerFloatArray.size == NUMBER_OF_AXES) {
            listener.onAccelerometerDataUpdate(accelerometerFloatArray)
        }

        // An accelerometer event can complete a heading if a magnetometer reading is already
        // waiting.
        updateHeadingIfNeeded()
    }

    private fun handleGameRotationVectorSensorEvent(eventValues: FloatArray) {
        // Only the first three rotation vector components are used; a shorter array makes
        // getOrientationFromRotation return null, and no update is sent.
        val rotationVector = eventValues.take(3).toFloatArray()
        val orientationAnglesInDegrees = getOrientationFromRotation(rotationVector)

        if (orientationAnglesInDegrees != null && orientationAnglesInDegrees.size == NUMBER_OF_AXES) {
            listener.onOrientationUpdate(orientationAnglesInDegrees)
        }
    }

    private fun handleGyroscopeSensorEvent(eventValues: FloatArray) {
        val floatArray = eventValues.take(NUMBER_OF_AXES).toFloatArray()
        if (floatArray.size == NUMBER_OF_AXES) {
            listener.onGyroUpdate(floatArray)
        }
    }

    private fun handleMagneticFieldSensorEvent(eventValues: FloatArray) {
        geomagneticData = eventValues.take(3).toFloatArray()

        updateHeadingIfNeeded()
    }

    private fun handlePressureSensorEvent(eventValues: FloatArray) {
        // An empty values array gives null, and no pressure update is sent.
        val floatArray = eventValues.take(1).firstOrNull()
        if (floatArray != null) {
            listener.onPressureUpdate(floatArray)
        }
    }

    /**
     * Needs three-value gravity and geomagnetic readings and a rotation matrix that
     * getRotationMatrix accepts; otherwise no heading is sent and both readings stay for the next
     * event.
     */
    private fun updateHeadingIfNeeded() {
        val currentGravity = gravity
        val currentGeomagneticData = geomagneticData
        val heading = if (currentGravity != null && currentGravity.size == NUMBER_OF_AXES &&
            currentGeomagneticData != null && currentGeomagneticData.size == NUMBER_OF_AXES) {
            val r = FloatArray(ROW_MATRIX_LENGTH) // Rotation matrix
            val hasValidR = android.hardware.SensorManager
                    .getRotationMatrix(r, null, currentGravity, currentGeomagneticData)
            if (hasValidR) {
                val orientation = FloatArray(NUMBER_OF_AXES)
                android.hardware.SensorManager
                        .getOrientation(r, orientation) // The array `orientation` will now contain new values
                // Azimuth in radians becomes degrees and is shifted into 0 to 360, e.g. -1.5708
                // rad gives -90, then (-90 + 360) % 360 = 270.
                val orientationInDegrees = Math.toDegrees(orientation[0].toDouble()).toFloat()
                (orientationInDegrees + 360) % 360
            } else null
        } else null
        if (heading != null) {
            listener.onCompassHeadingUpdate(heading)

            // Clearing both readings means the next heading waits for a new accelerometer event
            // and a new magnetometer event, so each heading pairs readings taken after the
            // previous heading.
            clearHeadingSensorEventData()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // Do nothing
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Events of any other sensor type are ignored.
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> handleAccelerometerSensorEvent(event.values)
            Sensor.TYPE_GYROSCOPE -> handleGyroscopeSensorEvent(event.values)
            Sensor.TYPE_MAGNETIC_FIELD -> handleMagneticFieldSensorEvent(event.values)
            Sensor.TYPE_PRESSURE -> handlePressureSensorEvent(event.values)
            Sensor.TYPE_GAME_ROTATION_VECTOR -> handleGameRotationVectorSensorEvent(event.values)
            else -> {
                // do nothing
            }
        }
    }

    fun start() {
        val sensorManager = sensorManager
        if (sensorManager == null) {
            Log.d(TAG, "Sensor Manager was not started because the system's sensor service is null.")
            return
        }
        // Stopping first removes earlier registrations, so calling start twice does not register
        // this listener twice; clearing drops readings left over from a previous run.
        stop()
        clearSensorEventData()
        for ((sensorInstance, delay) in sensors) {
            if (sensorInstance != null) {
                sensorManager.registerListener(this, sensorInstance, delay)
            }
        }
        Log.d(TAG, "Sensor Manager started")
    }

    fun stop() {
        val sensorManager = sensorManager
        if (sensorManager == null) {
            Log.d(TAG, "Sensor Manager was not stopped because the system's sensor service is null.")
            return
        }
        // Only the sensors in the list are unregistered from this listener.
        for ((sensorInstance, _) in sensors) {
            if (sensorInstance != null) {
                sensorManager.unregisterListener(this, sensorInstance)
            }
        }
        Log.d(TAG, "Sensor Manager stopped")
    }
}
