/*
 * Gson wrapper that maps the JSON "AvsSnapshots" array onto the mutable attachment property.
 */
package com.brivitra.patientengagement.visits.models

import com.google.gson.annotations.SerializedName

data class GetBedsideAfterVisitSummariesResponse(
    @SerializedName("AvsSnapshots") var attachment : Array<AvsSnapshot>
)
