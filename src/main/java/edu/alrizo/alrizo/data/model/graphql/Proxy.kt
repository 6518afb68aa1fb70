/*
 * Holds the nullable fields of a proxy user, all strings apart from nested patient identifiers,
 * and @Parcelize makes it Parcelable for Bundle or Intent transfer.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Proxy(
    val dateOfBirth: String?,
    val firstName: String?,
    val lastName: String?,
    val mrn: String?,
    val patientIdentifiers: PatientIdentifiers?,
    val preferredName: String?,
    val roleExpirationDate: String?,
    val userGuid: String?,
    val userRole: String?
) : Parcelable
