package com.dorvofen.mapping.manager.campus.model

/**
 * Pairs the campus's own building data with a list of all buildings' data.
 */
data class CampusData(
    val campusBuildingData: BuildingData,
    val allBuildingsData: List<BuildingData>
)
