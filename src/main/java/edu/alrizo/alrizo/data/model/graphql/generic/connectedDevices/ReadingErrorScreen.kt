/*
 * Groups three non-null strings into a Parcelable value that can travel inside an Intent or
 * Bundle.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReadingErrorScreen(
    val noReadingMsg: String,
    val readingErrorMsg: String,
    val retakeReadingBtn: String
) : Parcelable
