/*
 * Wraps one non-null Payload in a Parcelable, so it can be carried in a Bundle.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import edu.alrizo.alrizo.data.model.graphql.generic.Payload
import kotlinx.parcelize.Parcelize

@Parcelize
data class JsonData(
    val payload: Payload
) : Parcelable
