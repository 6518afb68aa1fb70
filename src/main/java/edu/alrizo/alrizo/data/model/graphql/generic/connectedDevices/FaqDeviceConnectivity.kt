/*
 * Groups a title, a URL, link-text fragments and a QuestionData list into one Parcelable, and
 * @Parcelize writes the list element by element.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FaqDeviceConnectivity(
    val endText: String,
    val hyperlinkStartText: String,
    val hyperlinkText: String,
    val questionData: List<QuestionData>,
    val title: String,
    val url: String
) : Parcelable
