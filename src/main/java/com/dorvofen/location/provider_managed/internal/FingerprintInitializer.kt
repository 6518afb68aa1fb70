package com.dorvofen.location.provider_managed.internal

import android.util.Log
import com.dorvofen.location.provider_managed.BuildingAdapter
import com.dorvofen.location.provider_managed.fingerprinting.FingerprintBeacon
import com.dorvofen.location.provider_managed.fingerprinting.FingerprintManager
import com.dorvofen.location.provider_managed.fingerprinting.PoiBeaconParser
import com.dorvofen.location.provider_managed.internal.io.BuildingBundleFileReader
import com.dorvofen.location.provider_managed.internal.io.BuildingBundleFileReaderProvider
import com.dorvofen.location.provider_managed.internal.io.IOHelper
import com.dorvofen.location.provider_managed.internal.io.IOHelperProvider
import com.dorvofen.location.provider_managed.internal.storage.Repository
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File

/**
 * Builds a FingerprintManager only when building, segments, points, hardware and beacon data exist
 * and at least one floor has a fingerprint file.
 */
internal class FingerprintInitializer(
    private val buildingId: Long,
    private val repository: Repository,
    private val buildingBundleFileReader: BuildingBundleFileReader = BuildingBundleFileReaderProvider.get(),
    private val ioHelper: IOHelper = IOHelperProvider.get(),
) : Initializer<Manager> {

    companion object {
        private val TAG = FingerprintInitializer::class.java.simpleName
    }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Validate the beacons list by checking for duplicate beacon entries across multiple floors.
     * @param beaconFileContent Json form of beacons.
     */
    private fun validateBeacons(beaconFileContent: String) {
        val beaconParser = PoiBeaconParser()
        Log.d(TAG, "Validating beacons")
        // read all the beacons for the selected building
        val beacons = beaconParser.readBeacons(beaconFileContent)
        Log.d(TAG, "Total beacons in building: " + beacons.size)
        // setup some maps to help us find if a given beacon is present on multiple floors
        val floorBeaconList = LinkedHashMap<Int, MutableList<FingerprintBeacon>>()
        val beaconFloorIds = LinkedHashMap<String, MutableSet<Int>>()
        // loop through all the beacons and map them to their floors and floors to their beacons
        for (beacon in beacons) {
            // Floor lists keep beacons in file order because LinkedHashMap preserves insertion
            // order.
            val tmpBeaconList = if (floorBeaconList.containsKey(beacon.floorId)) {
                floorBeaconList[beacon.floorId]
            } else {
                val list: MutableList<FingerprintBeacon> = ArrayList()
                floorBeaconList[beacon.floorId] = list
                list
            }
            tmpBeaconList?.add(beacon)

            // A set per beacon id ignores repeats on the same floor, so only different floors
            // count; e.g. id on floors 1, 1, 2 gives size 2.
            val tmpFloors =
                if (beaconFloorIds.containsKey(beacon.id)) {
                    beaconFloorIds[beacon.id]
                } else {
                    val set: MutableSet<Int> = LinkedHashSet()
                    beaconFloorIds[beacon.id] = set
                    set
                }
            tmpFloors?.add(beacon.floorId)
        }

        // print out some debug messages
        Log.d(TAG, "Building has " + floorBeaconList.keys.size + " floors")
        for ((key, value) in floorBeaconList) {
            Log.d(TAG, "Floor $key has ${value.size} beacons")
        }

        // search the beacon floor id map to see if we have entries with multiple mappings
        for ((key, value) in beaconFloorIds) {
            // if more than one floor mapping exits, then we have a duplicate
            if (value.size > 1) {
                Log.w(TAG, "Found duplicate entry for beacon $key on multiple floors.")
                val floors = StringBuilder()
                for (floorId in value) {
                    floors.append(floorId).append(" ")
                }
                Log.w(TAG, "Beacon $key was found on floors $floors.")
            }
        }
    }

    @Throws(InitializationException::class)
    override fun initialize(): FingerprintManager {

        // verify all of the required data is present before
        // we consider it an initialization failure
        when {
            // Checks run in this order, so the message names the first missing item only.
            !repository.buildingDataExists(buildingId) -> throw InitializationException("Initialization Failure: Building data missing.")
            !repository.segmentsDataExists(buildingId) -> throw InitializationException("Initialization Failure: Segments data missing.")
            !repository.pointsDataExists(buildingId) -> throw InitializationException("Initialization Failure: Points data missing.")
            !repository.hardwareDataExists(buildingId) -> throw InitializationException("Initialization Failure: Hardware data missing.")
        }

        val adapter =
            BuildingAdapter(moshi)
        // A null from the adapter, such as unreadable building JSON, becomes an
        // InitializationException naming the file.
        val building =
            adapter.adapt(
                buildingBundleFileReader.read(repository.getBuildingFile(buildingId))
            ) ?: throw (InitializationException("Initialization Failure: Parse error: ${repository.getBuildingFile(buildingId)}"))

        Log.d(TAG, "majorBits for this building = " + building.prismConfig?.majorBitsLength)
        // determine which floors in the building have fingerprint maps associated with them
        //NOTE: this code looks for either a JSON or CSV file on each level to see which levels
        //      have fingerprint maps associated with them
        val fingerprints = BuildingFingerprints()

        building.floors.forEach {
            val id = it.id
            // check for the JSON Fingerprint
            val jsonFile = repository.getJsonFingerprintFile(buildingId, id)
            // JSON takes precedence: when both JSON and CSV exist for a floor, the CSV is ignored.
            val fingerprint: File? =
                if (ioHelper.fileExists(jsonFile)) {
                    Log.d(
                        TAG,
                        "Fingerprint JSON found for floor id: $id, and level ${it.level}."
                    )
                    jsonFile
                } else {
                    // otherwise check for the CSV Fingerprint
                    val csvFile = repository.getCsvFingerprintFile(buildingId, id)
                    if (ioHelper.fileExists(csvFile)) {
                        Log.d(
                            TAG,
                            "Fingerprint CSV found for floor id: $id, and level: ${it.level}."
                        )
                        csvFile
                    } else {
                        // no fingerprint map found for this level
                        Log.d(TAG, "No Fingerprint JSON/CSV for floor id: $id, and level: ${it.level}.")
                        null
                    }
                }

            // if a fingerprint file is found, then the building has fingerprint
            // data on the level
            fingerprint?.apply {
                // floorIds, floorMap and fileNames are filled together, so they always hold the
                // same floors in floor order.
                fingerprints.floorIds.add(id.toLong())
                fingerprints.floorMap[id] = this
                fingerprints.fileNames.add(name)
            }

        }

        val beaconsJson: String =
            when {
                // Missing beacon data is fatal here, so the inner existence check below always
                // passes.
                !repository.beaconDataExists(buildingId) -> {
                    Log.d(TAG, "No beacon floormap found in bundle.")
                    throw InitializationException("Initialization Failure: No beacon floormap found.")
                }
                else -> {
                    // make sure the db contains beaconsList data
                    if (repository.beaconDataExists(buildingId)) {
                        // A null read yields an empty string, which the check further down turns
                        // into an initialization failure.
                        buildingBundleFileReader
                            .read(repository.getBeaconsFile(buildingId))
                            ?.also { contents ->
                                // if the beacons content is valid then return it,
                                // otherwise return empty string
                                try {
                                    validateBeacons(contents)
                                } catch (ex: JsonDataException) {
                                    Log.d(TAG, "Cannot init location provider: Invalid beacon data.")
                                    throw InitializationException("Initialization Failure: Invalid beacon data: ${ex.message}")
                                }
                            } ?: ""
                    } else {
                        ""
                    }
                }
            }

        // if we have bad beacon JSON or no fingerprint JSONs, then
        // fail the initialization with a meaningful message
        if (beaconsJson.isEmpty() || fingerprints.floorMap.isEmpty()) {
            Log.d(TAG, "Cannot init location provider: Invalid beacons or fingerprints.")
            throw InitializationException("Initialization Failure: Invalid beacon floormap or fingerprints.")
        } else {

            val points: String? =
                buildingBundleFileReader.read(repository.getPointsFile(buildingId))

            // make sure the points data is not empty or not null
            if (points.isNullOrEmpty()) {
                Log.d(TAG, "Cannot init location provider: Invalid points data.")
                throw InitializationException("Initialization Failure: Invalid points data.")
            }

            // else all is good!
            return FingerprintManager(
                fingerprints.floorMap,
                fingerprints.floorIds,
                fingerprints.fileNames,
                beaconsJson,
                points
            )
        }
    }


}
