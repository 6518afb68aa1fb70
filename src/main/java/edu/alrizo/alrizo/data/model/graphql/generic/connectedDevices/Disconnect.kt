/*
 * Carries an alert title and message together as a Parcelable generated by @Parcelize.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Disconnect(
    val alertMsg: String,
    val alertTitle: String
) : Parcelable
