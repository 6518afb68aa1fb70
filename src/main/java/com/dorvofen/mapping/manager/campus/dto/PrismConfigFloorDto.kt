/*
 * Moshi reads each floor entry's "maasId" JSON field into maasID, alongside its uuids list.
 */
package com.dorvofen.mapping.manager.campus.dto

import com.squareup.moshi.Json

data class PrismConfigFloorDto(
    @Json(name = "maasId") val maasID: Long,
    val uuids: List<String>
)
