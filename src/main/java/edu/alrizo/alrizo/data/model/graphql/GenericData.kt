package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import edu.alrizo.alrizo.data.response.ResponseError
import kotlinx.parcelize.Parcelize

/**
 * Generic data model for graphql responses which include a `data`
 * attribute with a [Data] value and an optional `errors` array
 * attribute with a list of [ResponseError] value.
 */
@Parcelize
data class GenericData(
    val data: Data? = null,
    val errors: List<ResponseError>? = null
) : Parcelable
