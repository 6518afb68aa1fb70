/*
 * Holds one building's network data and builds two id-keyed lookups on first read, caching each in
 * a private var. poiTypesMap indexes poiTypes by id, and pointsArray indexes points by id.
 * Equality and hashing use building alone, and toString prints the contents of both path arrays.
 */
package com.dorvofen.mapping.manager.campus.model

import androidx.collection.LongSparseArray
import com.dorvofen.mapping.manager.NetworkBuilding
import com.dorvofen.mapping.manager.NetworkPoint
import com.dorvofen.mapping.manager.NetworkSegment
import com.dorvofen.mapping.manager.campus.dto.BeaconDto
import com.dorvofen.mapping.model.PoiType

data class BuildingData(
    val building: NetworkBuilding,
    val poiTypes: List<PoiType>,
    val points: List<NetworkPoint>,
    val pois: List<NetworkPoint>,
    val segments: List<NetworkSegment>,
    val paths: Array<IntArray>,
    val accessiblePaths: Array<IntArray>,
    val beacons: List<BeaconDto>
) {

    /**
     * lazy init of poiTypesMap()
     */
    private var poiTypesMapCache: Map<Long, PoiType>? = null
    val poiTypesMap: Map<Long, PoiType>?
        get() {
            return poiTypesMapCache ?: run {
                // Sized so that all entries fit under the default 0.75 load factor without a
                // rehash, with a floor of 16. For example, 30 types gives 30 / 0.75 + 1 = 41.
                val capacity = (poiTypes.size / 0.75f + 1).toInt().coerceAtLeast(16)
                val map = LinkedHashMap<Long, PoiType>(capacity)
                // If two PoiTypes share an id, the later one replaces the earlier value but keeps
                // the earlier insertion position.
                poiTypes.forEach { poiType -> map[poiType.id] = poiType }
                poiTypesMapCache = map
                map
            }
        }

    /**
     * lazy init of pointsArray()
     */
    private var pointsArrayCache: LongSparseArray<NetworkPoint>? = null
    val pointsArray: LongSparseArray<NetworkPoint>?
        get() {
            return pointsArrayCache ?: run {
                pointsArrayCache = LongSparseArray()
                // If two points share an id, the later point wins.
                points.forEach { p -> pointsArrayCache?.put(p.id, p) }
                pointsArrayCache
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as BuildingData

        // Only building is compared, so two instances with different points or paths still count
        // as equal, matching hashCode.
        if (building != other.building) return false

        return true
    }

    override fun hashCode(): Int {
        return building.hashCode()
    }

    /**
     * Overridden because arrays print their identity by default; contentDeepToString prints every
     * inner IntArray's values instead.
     */
    override fun toString(): String {
        return "BuildingData(building=$building, poiTypes=$poiTypes, points=$points, pois=$pois, " +
                "segments=$segments, paths=${paths.contentDeepToString()}, " +
                "accessiblePaths=${accessiblePaths.contentDeepToString()}, beacons=$beacons)"
    }

}
