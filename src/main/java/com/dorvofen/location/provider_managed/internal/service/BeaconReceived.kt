/*
 * Parcelable carrier for a possibly null list of Beacon objects.
 */
package com.dorvofen.location.provider_managed.internal.service

import android.os.Parcelable
import androidx.annotation.Keep
import com.dorvofen.location.provider_managed.internal.transform.Beacon
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
internal data class BeaconReceived(
    val collection: List<Beacon>?
) : Parcelable
