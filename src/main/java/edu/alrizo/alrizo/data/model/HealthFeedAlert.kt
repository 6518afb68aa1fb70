/*
 * Parcelable holder of offer and scheduling counts plus matching boolean flags, defaulting to zero
 * and false.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HealthFeedAlert (
        var offers: Int = 0,
        var schedulings: Int = 0,
        var isOffers:Boolean = false,
        var isSchedulings:Boolean = false) : Parcelable
