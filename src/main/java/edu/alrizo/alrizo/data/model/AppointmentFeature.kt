/*
 * Pairs a Feature built from the given id, title and mode with an optional icon and message.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppointmentFeature constructor(
    val _id: FeatureId,
    val _mode: Mode,
    private val _title: String = "",
    val icon: Int? = null,
    val message: String? = null
): Feature(_id, _title, _mode), Parcelable {

}
