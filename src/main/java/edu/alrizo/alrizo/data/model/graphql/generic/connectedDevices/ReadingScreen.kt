/*
 * Holds five non-null strings in an immutable value whose Parcelable code Parcelize generates for
 * Android bundles.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReadingScreen(
    val continueBtn: String,
    val pairingSuccessMsg: String,
    val readingSuccessMesg: String,
    val takeAReading: String,
    val youDeviceBtn: String
) : Parcelable {
}
