/*
 * Names the category of a news feed entry, as Parcelable.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NewsFeedCategory(
    val name: String,
    val id: String,
) : Parcelable
