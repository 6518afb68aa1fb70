/*
 * Groups a building's name and ID with its preview locations and a separate valet list.
 */
package edu.alrizo.alrizo.ui.wayfinding.preview

data class LocationModel(
    val name: String,
    val buildingID: Long,
    val locations: List<PreviewLocation>,
    val valetList: List<PreviewLocation>
)
