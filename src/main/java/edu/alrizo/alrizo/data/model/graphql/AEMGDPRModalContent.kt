/*
 * Parcelable consent-modal text: a title and two button labels, each of which may be null.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AEMGDPRModalContent(
    val dataConsentTitle: String?,
    val primaryCtaLabel: String?,
    val secondaryCtaLabel: String?,
): Parcelable
