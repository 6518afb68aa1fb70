/*
 * Groups three nullable patient identifier strings in a Parcelable value.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PatientIdentifiers(
    val fhir: String?,
    val fhirstU3: String?,
    val myChartLogin: String?,
) : Parcelable
