package com.dorvofen.mapping.model

class RouteEndpointVisibilityUtils {
    data class ForcedVisibilityPoints(val startPoint: Point?, val endPoint: Point?)

    /**
     * Finds the route's first and last points on the given floor, marks the matching POIs in
     * points as force visible and redraws them.
     *
     * @return the points to be cleared with `clearForcedVisibilityPoints`
     */
    fun forceVisibilityForStartAndEndPoiOnFloor(
        route: Route,
        floorId: Long,
        points: List<Point>
    ): ForcedVisibilityPoints {
        /**
         * first and last throw when no route point lies on floorId. With a single point on the
         * floor, start and end are the same point.
         */
        val routeStartPointForFloor = route.points.first { it.pointOptions.floorId == floorId }
        val routeEndPointForFloor = route.points.last { it.pointOptions.floorId == floorId }
        /**
         * A route point missing from points yields null, and a null is skipped when flagging and
         * redrawing.
         */
        val startPointOnProvidedFloor = points.firstOrNull { point ->
            point.id == routeStartPointForFloor.id
        }
        startPointOnProvidedFloor?.isForceVisible = true

        val endPointOnProvidedFloor = points.firstOrNull { point ->
            point.id == routeEndPointForFloor.id
        }
        endPointOnProvidedFloor?.isForceVisible = true

        /**
         * The flags are set first so maybeShowMarker sees them.
         */
        redrawForcedPoints(startPointOnProvidedFloor, endPointOnProvidedFloor)
        return ForcedVisibilityPoints(startPointOnProvidedFloor, endPointOnProvidedFloor)
    }

    /**
     * Unmark the given points as being forceVisible and redraw them.
     */
    fun clearForcedVisibilityPoints(forcedVisibilityPoints: ForcedVisibilityPoints) {
        // The flags are cleared before redrawing, so markers fall back to normal visibility.
        forcedVisibilityPoints.startPoint?.isForceVisible = false
        forcedVisibilityPoints.endPoint?.isForceVisible = false
        redrawForcedPoints(forcedVisibilityPoints.startPoint, forcedVisibilityPoints.endPoint)
    }

    private fun redrawForcedPoints(startPoint: Point?, endPoint: Point?) {
        startPoint?.maybeShowMarker()
        endPoint?.maybeShowMarker()
    }
}
