/*
 * Mutable Parcelable record of nullable screen text plus a nullable list of MessagePageMessages,
 * which Parcelize can write because those entries are Parcelable too.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessagesScreenResult(
    var patientId: String?,
    var displayTitle: String?,
    var description: String?,
    var iconName: String?,
    var secondaryTitle: String?,
    var placeholder: String?,
    var shortDescription: String?,
    var messagePageMessages: List<MessagePageMessages>?,
) : Parcelable
