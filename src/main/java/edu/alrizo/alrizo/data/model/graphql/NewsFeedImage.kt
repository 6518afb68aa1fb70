/*
 * Pairs a type with a value for one news feed image.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NewsFeedImage(
    val type: String,
    val value: String,
) : Parcelable
