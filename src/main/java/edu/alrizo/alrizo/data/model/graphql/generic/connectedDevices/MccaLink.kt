/*
 * Wraps a single URL string so it can travel in a Parcel.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MccaLink(
    val url: String
) : Parcelable
