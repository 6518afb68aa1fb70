/*
 * Parcelable wrapper that holds exactly one non-null JsonData value.
 */
package edu.alrizo.alrizo.data.model.graphql

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class Data(
    val jsonData: JsonData
) : Parcelable
