/*
 * Immutable record describing one connectable device: identity, maker and model, image link,
 * pairing need, connection timeout and setup text.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppleHealth(
    val connectionTimeout: Int,
    val id: String,
    val instructions: String,
    val manufacturer: String,
    val model: String,
    val peripheralImageUrl: String,
    val requiresPairing: Boolean,
    val stepOne: String,
    val stepTwo: String,
    val type: String
) : Parcelable
