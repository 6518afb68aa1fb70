/*
 * Time zone plus country code; the annotation reads JSON key countryCode into country_code.
 */
package edu.alrizo.alrizo.data.response.graphql

import com.google.gson.annotations.SerializedName

data class Location(
    val timeZone: String,
    @SerializedName("countryCode")
    val country_code: String
)
