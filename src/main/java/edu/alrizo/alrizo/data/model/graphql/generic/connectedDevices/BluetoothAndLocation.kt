/*
 * Immutable set of title and message strings for Bluetooth and location prompts, split into
 * permission requests and settings prompts.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel writing and reading from the constructor properties, so an
 * instance can travel inside a Bundle or Intent.
 */
@Parcelize
data class BluetoothAndLocation(
    val bluetoothPermissionMsg: String,
    val bluetoothPermissionTitle: String,
    val bluetoothSettingMsg: String,
    val bluetoothSettingTitle: String,
    val locationPermissionMsg: String,
    val locationPermissionTitle: String,
    val locationSettingMsg: String,
    val locationSettingTitle: String
) : Parcelable
