package com.dorvofen.location.provider_managed

import com.squareup.moshi.Moshi

/**
 * Reads a bundle's building.json into a [Building]; null or blank text gives null.
 */
internal class BuildingAdapter(moshi: Moshi) {
    private val adapter = moshi.adapter(Building::class.java)

    fun adapt(json: String?): Building? {
        if (json.isNullOrBlank()) return null
        return adapter.fromJson(json)
    }
}
