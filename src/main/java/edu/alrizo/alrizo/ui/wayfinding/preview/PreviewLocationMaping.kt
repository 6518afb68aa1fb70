/*
 * Converts a PreviewLocationsResponse into four lists of LocationModel (driving, drop-off, walking
 * and shuttle), replacing each location name with a PreviewLocation built from the response's
 * location entries. All the work runs from the init block. isReady is called synchronously before
 * the constructor returns, once every list is filled.
 */
package edu.alrizo.alrizo.ui.wayfinding.preview

import edu.alrizo.alrizo.data.model.PreviewLocationBuilding
import edu.alrizo.alrizo.data.response.PreviewLocationsResponse

class PreviewLocationMaping(val response: PreviewLocationsResponse,
                            val isReady: () -> Unit) {

    private var singleStopBase = ""

    fun getSingleStopBaseCopy(): String {
        return singleStopBase
    }

    val drivingSet: MutableList<LocationModel> = arrayListOf()
    val dropOffSet: MutableList<LocationModel> = arrayListOf()
    val walkingSet: MutableList<LocationModel> = arrayListOf()
    val shuttleSet: MutableList<LocationModel> = arrayListOf()
    /**
     * The map is keyed by location name. If two locations share a name, the later one replaces the
     * earlier one.
     */
    private val locationsById = hashMapOf<String, PreviewLocation>()

    private fun toLocationModel(inModel: PreviewLocationBuilding, hasValet: Boolean): LocationModel {
        val locationList = arrayListOf<PreviewLocation>()
        inModel.locations?.forEach {
            // Every name a building lists must appear in response.locations, or the !! throws.
            locationList.add(locationsById[it]!!)
        }

        val valetList = arrayListOf<PreviewLocation>()

        // Only the driving set passes true here, so every other set gets an empty valet list.
        if (hasValet) {
            inModel.valets?.forEach {
                valetList.add(locationsById[it]!!)
            }
        }

        return LocationModel(
                inModel.name,
                inModel.buildingID,
                locationList,
                valetList
        )
    }



    /**
     * The sets and the map are declared above this block, so they are already initialized when
     * buildSets runs.
     */
    init {
        buildSets()
    }

    private fun buildSets() {
        // The value is an empty string when the response field is null or empty.
        singleStopBase = if (!response.singleLocationBase.isNullOrEmpty()) response.singleLocationBase!! else ""

        response.locations?.forEach {
            val value = PreviewLocation(
                    it.name,
                    it.poiID,
                    it.lat,
                    it.lon,
                    it.cost
            )

            // The map must be filled before any set is converted, because toLocationModel reads
            // from it.
            locationsById[it.name] = value
        }

        response.drivingSet?.forEach {
            val set = toLocationModel(it, true)
            drivingSet.add(set)
        }

        response.dropOffSet?.forEach {
            val set = toLocationModel(it, false)
            dropOffSet.add(set)
        }

        response.walkingSet?.forEach {
            val set = toLocationModel(it, false)
            walkingSet.add(set)
        }

        response.shuttleSet?.forEach {
            val set = toLocationModel(it, false)
            shuttleSet.add(set)
        }

        isReady()
    }
}
