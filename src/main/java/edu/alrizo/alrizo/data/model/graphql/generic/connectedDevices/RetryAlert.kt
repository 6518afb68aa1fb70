/*
 * Keeps four non-null strings together; Parcelize generates their parceling from the constructor
 * properties.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RetryAlert(
    val alertMsg: String,
    val alertTitle: String,
    val negativeBtn: String,
    val positiveBtn: String
) : Parcelable
