/*
 * Exercises RouteCalculator on small hand-built networks of points and one-way segments, and
 * Router's choice among finished routes. Each calculator is set up by chained calls (points,
 * segments, optional shortest-path precomputation and excluded points, then start and end) before
 * calculate. calculate returns null when no route exists. Neighbouring points lie 0.001 degrees
 * apart, so each turn's side is plain from the coordinates.
 */
package com.dorvofen.mapping.manager

import androidx.collection.LongSparseArray
import com.dorvofen.mapping.model.RouteManeuverOptions.Direction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteCalculatorTest {

    /**
     * All points share building 7 and sit on floor 1 unless told otherwise.
     */
    private fun point(id: Long, lat: Double, lng: Double, floorId: Long = 1) = NetworkPoint().apply {
        this.id = id
        this.floorId = floorId
        this.buildingId = 7
        this.location = NetworkLocation(lat, lng)
    }

    private fun segment(from: NetworkPoint, to: NetworkPoint) = NetworkSegment(from, to)

    // A walks north to B, turns right (east) to C, then left (north) to D.
    private val a = point(1, 44.0000, -92.0000)
    /**
     * b is 0.001 degrees north of a, c is 0.001 east of b, and d is 0.001 north of c.
     */
    private val b = point(2, 44.0010, -92.0000)
    private val c = point(3, 44.0010, -91.9990)
    private val d = point(4, 44.0020, -91.9990)

    private fun calculator(points: List<NetworkPoint>, segments: List<NetworkSegment>) =
        RouteCalculator().points(points).segments(segments)

    @Test
    fun routeGivesItsTurns() {
        val route = calculator(listOf(a, b, c, d), listOf(segment(a, b), segment(b, c), segment(c, d)))
            .startPoint(a).endPoint(d).calculate()!!

        assertEquals(listOf(1L, 2L, 3L, 4L), route.points.map { it.id })
        // Four points give five maneuvers, indexed 0 to 4. The RIGHT at b and the LEFT at c have a
        // STRAIGHT between them.
        assertEquals(
            listOf(Direction.STRAIGHT, Direction.RIGHT, Direction.STRAIGHT, Direction.LEFT, Direction.STRAIGHT),
            route.maneuvers.map { it.direction })
        assertEquals(listOf(0, 1, 2, 3, 4), route.maneuvers.map { it.index })
        // The right turn's points are the one before the turn, the turning point and the one
        // after.
        assertEquals(listOf(1L, 2L, 3L), route.maneuvers[1].points.map { it.id })
        assertTrue(route.maneuvers[1].turnManeuver)
    }

    @Test
    fun changingFloorAddsAPortalManeuver() {
        // Same coordinates as b but on floor 2, so the only change on the last segment is the
        // floor.
        val upstairs = point(5, 44.0010, -92.0000, floorId = 2)
        val route = calculator(listOf(a, b, upstairs), listOf(segment(a, b), segment(b, upstairs)))
            .startPoint(a).endPoint(upstairs).calculate()!!

        assertEquals(listOf(Direction.STRAIGHT, Direction.FLOOR_CHANGE), route.maneuvers.map { it.direction })
        assertTrue(route.maneuvers[1].portalManeuver)
        assertEquals(2, route.steps.size)
    }

    @Test
    fun segmentsOnlyLeadFromStartToEnd() {
        val calculator = calculator(listOf(a, b), listOf(segment(a, b)))

        // The only segment runs from a to b, so there is no route from b to a and calculate gives
        // null.
        assertNull(calculator.startPoint(b).endPoint(a).calculate())
    }

    @Test
    fun anExcludedPointIsWalkedAroundWithPrecomputedPaths() {
        // A reaches C straight through B, or the long way round by E.
        val e = point(5, 44.0000, -91.9980)
        // Through b the route goes 0.001 north, then 0.001 east. Through e it goes 0.002 east,
        // then 0.001 north and 0.001 west. With b excluded, the longer way is the only one left.
        val calculator = calculator(listOf(a, b, c, e), listOf(segment(a, b), segment(b, c), segment(a, e), segment(e, c)))
            .calculateShortestPaths()
            .excludedPoints(LongSparseArray<NetworkPoint>().apply { put(b.id, b) })

        assertEquals(listOf(1L, 5L, 3L), calculator.startPoint(a).endPoint(c).calculate()!!.points.map { it.id })
    }

    @Test
    fun theRoutersShortestRouteIsTheShortestGiven() {
        val around = calculator(listOf(a, b, c, d), listOf(segment(a, b), segment(b, c), segment(c, d))).startPoint(a).endPoint(d).calculate()!!
        val direct = calculator(listOf(a, d), listOf(segment(a, d))).startPoint(a).endPoint(d).calculate()!!

        // The direct route is a single diagonal leg, shorter than the three legs of the other, so
        // Router picks it.
        assertEquals(listOf(1L, 4L), Router(listOf(around, direct)).shortestRoute().points.map { it.id })
    }
}
