package com.dorvofen.mapping.model

/**
 * A top level hierarchy item representing a grouping of buildings that have shared attribute
 * information and are all viewable on the same google map background.
 *
 */
public data class Campus internal constructor(
    /**
     * Indicates the [Building] representing broad campus level information to be shown on the
     * overview map when no Building is explicitly selected.
     */
    public val campusBuilding: Building,

    /**
     * All [Building]s contained by the Campus.
     */
    public val buildings: List<Building>
) {

  /**
   * A convenience method to read a building by known id.
   *
   * @param buildingId The id to be retrieved.
   * @return The Building or null if not found.
   */
  public fun getBuilding(buildingId: Long): Building? {
    // Linear scan; with duplicate ids the first building in the list wins.
    return buildings.firstOrNull { it.id == buildingId }
  }
}
