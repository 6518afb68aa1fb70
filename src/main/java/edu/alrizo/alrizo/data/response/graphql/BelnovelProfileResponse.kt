/*
 * Holds a profile record with marketplace, mobile, location and optional sources, plus a mutable
 * error list defaulting to null.
 */
package edu.alrizo.alrizo.data.response.graphql

data class BelnovelProfileResponse(
        val id: String,
        val uid: String,
        val marketplace: Marketplace,
        val mobile: Mobile,
        val location: Location,
        val sources: List<Source>?,
        val status: String,
        val created_at: String,
        val updated_at: String,
        var errors: MutableList<String>? = null)
