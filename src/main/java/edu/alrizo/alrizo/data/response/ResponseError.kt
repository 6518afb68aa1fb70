package edu.alrizo.alrizo.data.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable so the error can travel in a Bundle or Intent between components.
 */
@Parcelize
data class ResponseError(
    val message: String
) : Parcelable
