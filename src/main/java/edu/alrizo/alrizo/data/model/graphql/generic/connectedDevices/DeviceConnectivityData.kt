/*
 * Bundles four strings, two Booleans and an Int into one Parcelable value, and @Parcelize
 * generates the code that writes it to a Parcel and reads it back.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceConnectivityData(
    val displayTitle: String,
    val icon: String,
    val isAuthorized: Boolean,
    val isRuntime: Boolean,
    val path: String,
    val sequenceId: Int,
    val typename: String
) : Parcelable
