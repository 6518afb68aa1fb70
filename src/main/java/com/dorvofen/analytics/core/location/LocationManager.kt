package com.dorvofen.analytics.core.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.dorvofen.analytics.settings.AnalyticsSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Singleton
class LocationManager @Inject constructor(
    private val context: Context
) {

    /**
     * The client is created on first use, so building this singleton never touches Play services
     * and a client is only made once location is actually requested.
     */
    private val clientLazy = lazy { LocationServices.getFusedLocationProviderClient(context) }

    @SuppressLint("MissingPermission")
    suspend fun getLocation(): Location? = suspendCoroutine { continuation ->
        if (!AnalyticsSettings.isLocationAccessEnabled()) {
            // check if developer intends to use location in analytics data
            continuation.resume(null)
            return@suspendCoroutine
        }

        // Without the fine location permission the fused client cannot return a location, so the
        // result is null rather than an exception from the provider.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
            // check if app has access fine location permission
            continuation.resume(null)
            return@suspendCoroutine
        }

        // flush the locations first and then get the last location
        getFusedLocationClient().flushLocations()

        // Exactly one listener fires for the task, so the continuation is resumed once; a
        // successful task with no known location still resumes with null.
        getFusedLocationClient().lastLocation
            .addOnSuccessListener(LastLocationSuccessListener(continuation))
            .addOnFailureListener(LastLocationFailureListener(continuation))
    }

    internal fun getFusedLocationClient(): FusedLocationProviderClient {
        return clientLazy.value
    }

    /**
     * Will call resume when last location is successfully returned
     * @param continuation The continuation that is resumed with the location
     */
    internal class LastLocationSuccessListener(
        private val continuation: Continuation<Location?>
    ) : OnSuccessListener<Location> {
        override fun onSuccess(location: Location?) = continuation.resume(location)
    }

    /**
     * Will call resume upon failure in a get last location request
     * @param continuation The continuation that is resumed with null
     */
    internal class LastLocationFailureListener(
        private val continuation: Continuation<Location?>
    ) : OnFailureListener {
        /**
         * A failed lookup is reported as null, so callers never see the exception and must treat
         * null as "no location available".
         */
        override fun onFailure(exception: Exception) = continuation.resume(null)
    }
}
