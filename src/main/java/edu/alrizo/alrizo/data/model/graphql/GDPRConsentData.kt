/*
 * Carries consent flags and a ConsentPreference, all nullable, made Parcelable so they can pass in
 * a Bundle.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GDPRConsentData(
    val inEea: Boolean?,
    val consentPreference: ConsentPreference?,
    val promptUser: Boolean?,
    val expired: Boolean?
): Parcelable
