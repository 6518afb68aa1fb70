package com.dorvofen.mapping

import android.content.Context
import androidx.collection.LongSparseArray
import com.dorvofen.mapping.model.Building
import com.dorvofen.mapping.model.BuildingOptions
import kotlin.jvm.JvmStatic

/**
 * The loaded building cache stores buildings by their ids
 * for as long as the process lives
 */
class LoadedBuildingCache {

    /**
     * The map lives in the companion, so every instance shares it for the whole process.
     */
    companion object {
        private val TAG = LoadedBuildingCache::class.java.simpleName

        /**
         * Cache of [Building]s by their ids
         */
        val buildingsById = LongSparseArray<Building>()

        /**
         * Lazily created singleton instance of the cache
         */
        private val loadedCache: LoadedBuildingCache by lazy { LoadedBuildingCache() }

        /**
         * Fetches the cache from the singleton object
         * @return An instance of the cache
         */
        @JvmStatic
        fun getCache(): LoadedBuildingCache {
            return loadedCache
        }
    }

    /**
     * Add a building to the cache
     * @param context The context used to create the [Building]
     * @param options The building options to create a [Building] with
     * @return The cached or newly created [Building] object
     */
    fun addBuilding(context: Context, options: BuildingOptions): Building {
        // Returns an existing building for this id without rebuilding it, even if the options now
        // differ.
        var building = buildingsById.get(options.id)
        if (building == null) {
            building = Building(context, options)
            buildingsById.put(options.id, building)
        }
        return building
    }

    /**
     * Remove a [Building] from the cache
     * @param buildingId The buildings id to remove
     */
    fun delete(buildingId: Long) {
        // Deleting an id not in the cache does nothing.
        if (buildingsById.get(buildingId) != null) {
            buildingsById.delete(buildingId)
        }
    }

    /**
     * Fetch a [Building] by its id
     * @param buildingId The building id to fetch
     * @return The retrieved [Building]
     */
    fun getBuilding(buildingId: Long): Building? {
        return buildingsById.get(buildingId)
    }

    /**
     * Get all buildings in the cache
     * @return All of the loaded [Building]s
     */
    fun getBuildings(): List<Building> {
        // Returns a new list, so changing it does not alter the cache; order follows ascending id.
        val list = mutableListOf<Building>()
        buildingsById.let {
            for (i in 0 until it.size()) {
                list.add(it.valueAt(i))
            }
        }
        return list
    }

    /**
     * Add an already valid building to the cache
     * @param building The building to add
     */
    fun addBuilding(building: Building) {
        // Overwrites any building already stored under the same id, unlike the options overload.
        buildingsById.put(building.id, building)
    }
}
