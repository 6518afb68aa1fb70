package com.dorvofen.location.provider_managed

import com.google.android.gms.maps.model.LatLng

/**
 * Told of the Blue Dot position: onBluedotAcquired for the first fix, onBluedotUpdated after it.
 */
interface BluedotUpdatedListener {
    fun onBluedotAcquired(latLng: LatLng, floorId: Long, confidenceRadius: Float)

    fun onBluedotUpdated(latLng: LatLng, floorId: Long, confidenceRadius: Float)
}
