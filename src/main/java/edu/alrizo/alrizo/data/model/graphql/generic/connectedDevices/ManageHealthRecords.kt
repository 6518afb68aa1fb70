/*
 * Pairs a title with one more string in a Parcelable generated by @Parcelize.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ManageHealthRecords(
    val manageMyHealthRecords: String,
    val title: String,
) : Parcelable
