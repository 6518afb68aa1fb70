/*
 * Immutable labels, screen title and supported-device link, made parcelable through Parcelize so
 * it can be passed in a Bundle.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class YourDevice(
    val addDeviceLabel: String,
    val noPairedDeviceLabel: String,
    val screenTitle: String,
    val supportedDeviceLabel: String,
    val supportedDeviceLink: String
) : Parcelable
