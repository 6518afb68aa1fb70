/*
 * Holds a news feed entry with its nested images and category.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * All fields are nullable, so check each before use.
 */
@Parcelize
data class NewsFeed(
    val images: List<NewsFeedImage>?,
    val url: String?,
    val id: String?,
    val category: NewsFeedCategory?,
    val name: String?,
    val description: String?,
    val type: String?,
) : Parcelable
