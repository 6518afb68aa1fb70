/*
 * Holds an announcement that can be passed as a Parcelable; every field may be null except
 * clicked, which is mutable and starts false.
 */
package edu.alrizo.alrizo.data.model.graphql

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class Announcement(
    val id: Float?,
    val active: Boolean?,
    val additionalInfo: String?,
    val category: String?,
    val critical: Boolean?,
    val message: String?,
    val priority: Float?,
    var clicked: Boolean = false,
) : Parcelable
