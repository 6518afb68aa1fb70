/*
 * Preview point of interest; coordinates default to 0.0 and valetCost to empty.
 */
package edu.alrizo.alrizo.ui.wayfinding.preview

data class PreviewLocation(
    val name: String,
    val poiID: Long,
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val valetCost: String = ""
)
