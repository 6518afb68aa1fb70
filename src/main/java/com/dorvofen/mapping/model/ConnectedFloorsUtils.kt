package com.dorvofen.mapping.model

/**
 * Utilities used to manage connected floor state during routing.  Aimed at building connections as
 * well as internal stacked connections.  These features rely on the [Building] api.
 */
@Suppress("ConvertSecondaryConstructorToPrimary")
public class ConnectedFloorsUtils {

  companion object {
    /**
     * If the current floor is connected to other floors, return the group of floors connected to the
     * current floor or an empty set if no floors are connected.
     */
    fun getConnectedFloorGroupForFloor(
        floorId: Long,
        connectedFloorGroups: List<Set<Long>>?
    ): Set<Long> {
      // A floor is expected in at most one group; if it is in several, the first group in list
      // order is returned.
      return connectedFloorGroups?.firstOrNull { it.contains(floorId) } ?: setOf()
    }
  }

  /**
   * Indicates whether or not a maneuver is a portal floor change between different buildings & is
   * used to build a graph of portal connections.
   */
  private fun isBuildingTransitionManeuver(maneuver: RouteManeuverOptions): Boolean {
    // Needs at least two points; the first is the source and the second the target of the floor
    // change.
    return maneuver.isPortalManeuver &&
        maneuver.direction == RouteManeuverOptions.Direction.FLOOR_CHANGE &&
        maneuver.points[0].buildingId != maneuver.points[1].buildingId
  }

  /**
   * Given a root overview building, attempt to connect floor changes to connected buildings.  If
   * instead a portal connects floors in the overview building, return that instead.
   */
  private fun getBuildingPortalNodes(
      overviewBuildingId: Long,
      maneuvers: List<RouteManeuverOptions>
  ): Map<Long, MutableSet<Long>> {
    val connections = mutableMapOf<Long, MutableSet<Long>>()

    maneuvers.filter { isBuildingTransitionManeuver(it) }
        .forEach { maneuver ->
          val sourcePoint = maneuver.points[0]
          val targetPoint = maneuver.points[1]
          val sourceBuilding = sourcePoint.buildingId == overviewBuildingId
          val targetBuilding = targetPoint.buildingId == overviewBuildingId

          // Links between two non-overview buildings are recorded both ways, so the graph is
          // undirected.
          if (!(sourceBuilding || targetBuilding)) {
            val sourceConnections = (connections[sourcePoint.floorId] ?: mutableSetOf())
            sourceConnections.add(targetPoint.floorId)
            connections[sourcePoint.floorId] = sourceConnections
            val targetConnections = (connections[targetPoint.floorId] ?: mutableSetOf())
            targetConnections.add(sourcePoint.floorId)
            connections[targetPoint.floorId] = targetConnections
          } else if (sourceBuilding && !connections.containsKey(sourcePoint.floorId)) {
            connections[sourcePoint.floorId] = mutableSetOf()
          }
        }

    return connections
  }

  /**
   * Recursive, so the depth grows with the length of a connected chain of floors.
   */
  private fun depthFirstSearch(
      nodes: Map<Long, Set<Long>>,
      node: Long,
      visited: MutableSet<Long>
  ) {
    visited.add(node)

    val neighbors = nodes[node]
    neighbors?.forEach { adjacencyNode ->
      if (!visited.contains(adjacencyNode)) {
        depthFirstSearch(nodes, adjacencyNode, visited)
      }
    }
  }

  /**
   * Loop through the route and find the set of floors the route contains.
   */
  fun getAllFloorsInRoute(
      allFloors: Map<Long, FloorOptions>,
      maneuvers: List<RouteManeuverOptions>
  ): List<FloorOptions> {
    val uniqueFloors = hashSetOf<Long>()
    val floors = mutableListOf<RouteManeuverOptions>()

    maneuvers.forEach {
      if (uniqueFloors.add(it.floorId)) {
        floors.add(it)
      }
    }

    // Keeps the order of first appearance in the route and drops floors missing from allFloors.
    return floors.filter { allFloors[it.floorId] != null }.map { allFloors.getValue(it.floorId) }
  }

  /**
   * Determine if there are any connections between buildings or from one [Floor] of a [Building]
   * to another [Floor] of the same [Building]. Returns a list of group of [Floor]s connected to
   * each other.
   */
  fun getConnectedFloorGroups(
      overviewBuildingId: Long,
      maneuvers: List<RouteManeuverOptions>
  ): List<Set<Long>> {
    // Each connected component becomes one group. For example, edges 1-2 and 2-3 plus an isolated
    // 5 give [{1,2,3}, {5}].
    val buildingPortalConnections = getBuildingPortalNodes(overviewBuildingId, maneuvers)
    val visitedFloors = mutableSetOf<Long>()
    val floorGroups = mutableListOf<Set<Long>>()

    buildingPortalConnections.forEach { adjacencyMap ->
      if (!visitedFloors.contains(adjacencyMap.key)) {
        // Snapshots visited floors so the difference after the search is exactly the newly reached
        // component.
        val knownFloors = visitedFloors.toMutableSet()
        depthFirstSearch(buildingPortalConnections, adjacencyMap.key, visitedFloors)
        floorGroups.add(visitedFloors - knownFloors)
      }
    }

    return floorGroups
  }

  /**
   * Turn off connected building visibility for all connected floors & indicate routing has stopped.
   */
  fun hideConnectedFloors(
      building: Building,
      currentFloorId: Long,
      allFloorsInRoute: List<FloorOptions>
  ) {
    // An empty group list hides every route floor except the current one.
    refreshConnectedFloors(building, currentFloorId, allFloorsInRoute, emptyList())
    // Routing is stopped only after the connected floors are hidden.
    building.onRoutingStopped()
  }

  /**
   * Set visible connected floors to  the current floor level.  Assumes all floor level visibility
   * is clear & floor visibility for connected floors can only be modified through internal api.
   * Assumes only one floor can be selected at a time (current floor).
   */
  fun refreshConnectedFloors(
      building: Building,
      currentFloorId: Long,
      allFloorsInRoute: List<FloorOptions>,
      connectedFloorGroups: List<Set<Long>>?
  ) {
    val floorGroups = getConnectedFloorGroupForFloor(currentFloorId, connectedFloorGroups)

    allFloorsInRoute.forEach {

      // The current floor is skipped because its visibility is handled by normal floor selection.
      if (it.id != currentFloorId) {

        when {
          // Route floors in the current floor's group are shown and all other route floors are
          // hidden.
          floorGroups.contains(it.id) -> building.displayConnectedFloor(it.id)
          else -> building.hideConnectedFloor(it.id)
        }
      }
    }
  }
}
