/*
 * Holds one beacon reading as a Parcelable value; apply hands it to a Transform, which may rewrite
 * the mutable majorId.
 */
package com.dorvofen.location.provider_managed.internal.transform

import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import java.util.Locale

@Keep
@Parcelize
data class Beacon(
        val uuid: String,
        var majorId: Int,
        val minorId: Int,
        val rssi: Float): Parcelable {

    /**
     * Builds from an AltBeacon reading; id1 is lowercased with the default locale, so uuid text
     * can vary by locale.
     */
    constructor(libBeacon: org.altbeacon.beacon.Beacon):
            this(
                    libBeacon.id1.toString().lowercase(Locale.getDefault()),
                    libBeacon.id2.toInt(),
                    libBeacon.id3.toInt(),
                    libBeacon.rssi.toFloat()
            )

    // Applies internal transform to beacon object
    fun apply(transform: Transform) = transform.apply(this)
}
