/*
 * Parcelable pair of patient and proxy ids that tags cached appointment data.
 */
package edu.alrizo.alrizo.utility.appointments

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppointmentsKey(
    var patientId: String?,
    var proxyId: String? = null
) : Parcelable
