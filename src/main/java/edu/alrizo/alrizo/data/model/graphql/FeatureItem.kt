/*
 * Holds one navigation entry whose fields may all be null, made Parcelable by Parcelize.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * subNavigation nests more FeatureItem values, so entries can form a tree.
 */
@Parcelize
data class FeatureItem(
    val id: String?,
    val isAuthorized: Boolean?,
    val displayTitle: String?,
    val shortDescription: String?,
    val icon: String?,
    val path: String?,
    val pathText: String?,
    val featureName: String?,
    val isExternal: Boolean?,
    val enableBadge: Boolean?,
    val sequenceId: Int?,
    val subNavigation: List<FeatureItem>?
): Parcelable
