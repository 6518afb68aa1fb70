/*
 * Carries one question entry's text pieces, link parts, icon name and a flag as a Parcelable
 * record whose fields are all non-null.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class QuestionData(
    val faqDetailEndText: String,
    val faqDetailHyperLink: String,
    val faqDetailHyperLinkText: String,
    val faqDetailHyperLinkUrl: String,
    val faqDetailStartText: String,
    val faqTitle: String,
    val iconName: String,
    val isLinkEpicPath: Boolean,
    val typename: String
) : Parcelable
