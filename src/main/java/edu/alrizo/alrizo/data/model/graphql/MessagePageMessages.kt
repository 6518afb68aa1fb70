/*
 * Mutable Parcelable record of nullable strings for one message entry; every property is a var, so
 * holders can change it in place.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessagePageMessages(
    var pathText: String?,
    var featureName: String?,
    var shortDescription: String?,
    var sequenceId: String?,

    var epicFeature: String?,

    var displayTitle: String?,
    var path: String?,
) : Parcelable
