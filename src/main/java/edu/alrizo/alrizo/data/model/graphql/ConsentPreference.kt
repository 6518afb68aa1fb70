/*
 * Pairs an analytics consent flag with the consent time, which is kept as an unparsed string.
 */
package edu.alrizo.alrizo.data.model.graphql

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class ConsentPreference(
    val consentDateTime: String,
    val analyticsConsented: Boolean
): Parcelable
