/*
 * Holds a Parcelable shortcut entry whose fields are all nullable strings, including flag-like
 * fields such as enableBadge, newTab and isExternal, so callers must interpret those values
 * themselves.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Shortcut(
    val displayTitle: String?,
    val enableBadge: String?,
    val epicFeature: String?,
    val featureName: String?,
    val path: String?,
    val pathText: String?,
    val newTab: String?,
    val icon: String?,
    val id: String?,
    val isExternal: String?,
    val shortDescription: String?,
    val sequenceId: String?
) : Parcelable
