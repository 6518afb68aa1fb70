package edu.alrizo.alrizo.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * The last signed-in user as the sign-in screens show them again: kept in the app's files
 * (InternalStorage, by Java serialization) and handed between screens as the EXISTING_USER extra.
 * photo is the path of the saved picture, if any.
 */
@Parcelize
data class ExistingUser(
    val name: String?,
    val initials: String?,
    val username: String?,
    val photo: String?,
    val isPatientUser: Boolean
) : Parcelable, Serializable
