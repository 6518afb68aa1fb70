/*
 * Carries a nullable patient id and optional proxy id as a Parcelable value.
 */
package edu.alrizo.alrizo.utility.home

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code for both constructor properties.
 */
@Parcelize
data class HomeDataKey(
    var patientId: String?,
    var proxyId: String? = null,
) : Parcelable
