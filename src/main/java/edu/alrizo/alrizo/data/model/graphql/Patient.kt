/*
 * Holds a patient's name parts and identifiers as a Parcelable value.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable, so any may be absent.
 */
@Parcelize
data class Patient(
    val firstName: String?,
    val lastName: String?,
    val middleInitial: String?,
    val mrn: String?,
    val preferredName: String?,
    val userGuid: String?,
    val userRole: String?,
) : Parcelable
