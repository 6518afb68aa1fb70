/*
 * Starts and stops fused-location updates and passes each reported fix to the wrapper as a GPS
 * blue-dot position on defaultFloorId. start checks the device location settings against a lazily
 * built high-accuracy request, then checks the fine-location permission, then requests updates.
 * Only a successful update request sets started, and a later start while started reports success
 * at once. start and stop share locationCallback, so stop removes the callback that start
 * registered.
 */
package com.dorvofen.location.provider_managed.gps

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.dorvofen.azul.wrapper.AzulWrapper
import com.dorvofen.location.provider_managed.model.Provider
import com.dorvofen.location.provider_managed.model.Response

class GpsProvider(val context: Context, val defaultFloorId: Long, val wrapper: AzulWrapper?) : Provider {

    companion object {
        val TAG: String = GpsProvider::class.java.simpleName

        const val DEFAULT_INTERVAL: Long = 1000L
        const val DEFAULT_FASTEST_INTERVAL: Long = 500L
        const val DEFAULT_PRIORITY: Int = LocationRequest.PRIORITY_HIGH_ACCURACY
        const val NAME: String = "GPS"
    }

    private lateinit var locationCallback: LocationCallback

    /**
     * Built once on first use: one update every 1000 ms, accepted as often as every 500 ms, at
     * high accuracy. If createRequest returns null, this stays null and startProvider does nothing
     * further.
     */
    private val locationRequest by lazy {
        createRequest()?.apply {
            this.interval = DEFAULT_INTERVAL
            this.fastestInterval = DEFAULT_FASTEST_INTERVAL
            this.priority = DEFAULT_PRIORITY
        }
    }
    private val fusedProvider by lazy { LocationServices.getFusedLocationProviderClient(context) }

    @get:JvmName("isStarted")
    var started: Boolean = false
        private set

    /**
     * Each start that finds the provider not running makes a new callback. A failed settings check
     * goes straight to response.onError without requesting updates.
     */
    private fun startProvider(response: Response) {
        if (started) {
            response.onSuccess()
            return
        }

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                locationResult ?: return

                for (location in locationResult.locations) {
                    // Every fix in a batch is forwarded in order, with accuracy widened from Float
                    // to Double. With a null wrapper the fixes are dropped.
                    wrapper?.setGPSBluedotPosition(location.latitude, location.longitude, defaultFloorId, location.accuracy.toDouble())
                }
            }
        }

        val builder = LocationSettingsRequest.Builder()
        locationRequest?.let {
            builder.addLocationRequest(it)
            val task = LocationServices.getSettingsClient(context)
                    .checkLocationSettings(builder.build())
            task.addOnSuccessListener {
                startLocationUpdates(response)
            }

            task.addOnFailureListener { ex ->
                response.onError(ex)
            }
        }
    }

    @VisibleForTesting
    internal fun setCallback(callback: LocationCallback) {
        this.locationCallback = callback
    }

    private fun createRequest(): LocationRequest? = LocationRequest.create()

    internal fun isPermissionGranted(): Boolean = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    override val name: String get() = NAME

    override fun start(response: Response) {
        startProvider(response)
    }

    /**
     * The lint suppression rests on the isPermissionGranted check below. Without the fine-location
     * grant, the response gets a SecurityException and no request is made.
     */
    @SuppressLint("MissingPermission")
    internal fun startLocationUpdates(response: Response): Any? =
        if (isPermissionGranted()) {
            val task = fusedProvider?.requestLocationUpdates(locationRequest!!, locationCallback, /* Looper */ null)
            // started changes only here, after the client accepts the request, so a start that
            // fails leaves the provider able to start again.
            task?.addOnSuccessListener { started = true; response.onSuccess() }
            task?.addOnFailureListener { ex -> response.onError(ex) }
        } else {
            response.onError(SecurityException("Cannot start provider: Missing Location Permission"))
        }

    override fun stop(response: Response) {
        // If start never created a callback there is nothing to remove. started is cleared only
        // once removal succeeds; a failed removal is only logged and started stays true.
        if (this::locationCallback.isInitialized) {
            val task = fusedProvider.removeLocationUpdates(locationCallback)
            task?.addOnSuccessListener { started = false }
            task?.addOnFailureListener { ex ->
                Log.w(TAG, "Failed to remove Gps location updates: ${ex.message}")
            }
        }
    }
}
