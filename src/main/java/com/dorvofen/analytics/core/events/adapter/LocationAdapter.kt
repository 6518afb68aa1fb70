/*
 * Converts a platform Location fix into a LocationDto, keeping coordinates as doubles and rounding
 * the metre values to whole numbers.
 */
package com.dorvofen.analytics.core.events.adapter

import android.location.Location
import android.os.Build
import com.dorvofen.analytics.core.events.dto.LocationDto

class LocationAdapter {

    fun adaptToDto(location: Location): LocationDto {
        // Adding 0.5 before toLong rounds non-negative values, e.g. accuracy 4.6 becomes 5;
        // vertical accuracy is 0 below Android O.
        return LocationDto(
            latitude = location.latitude,
            longitude = location.longitude,
            altitude = (location.altitude + 0.5f).toLong(),
            hAccuracy = (location.accuracy + 0.5f).toLong(),
            vAccuracy = ((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) location.verticalAccuracyMeters else 0f) + 0.5f).toLong()
        )
    }
}
