/*
 * Immutable connected-device settings and screen text, passed between Android components as a
 * Parcel whose read and write code Parcelize generates from the constructor properties.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Belnovel(
    val accessToken: String,
    val allowPassiveReadings: Boolean,
    val description: String,
    val deviceId: List<Int>,
    val footerText: String,
    val hasAppleHealth: Boolean,
    val hyperlinkText: String,
    val orgId: String,
    val subNavigation: List<SubNavigation>,
    val title: String
) : Parcelable
