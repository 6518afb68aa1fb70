/*
 * Downloads a campus bundle, extracts its buildings and merges them into one building that takes
 * its identity from the overview building. The content lists of every building are concatenated,
 * and fingerprint files are gathered in the overview building's directory. The merged data is
 * written and its SVGs are fetched through the repository. Success reaches the callback on the
 * main dispatcher.
 */
package com.dorvofen.mapping.manager.campus.repository

import com.dorvofen.mapping.manager.Callback
import com.dorvofen.mapping.manager.FileUtils
import com.dorvofen.mapping.manager.NetworkBuilding
import com.dorvofen.mapping.manager.NetworkPoint
import com.dorvofen.mapping.manager.campus.model.BuildingData
import com.dorvofen.mapping.manager.campus.model.CampusData
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads every building of a campus and merges them into a single building based on the overview building.
 */
internal class CampusRepositoryGetBuildingForCampusClosure(
    val repository: CampusRepository,
    val id: Long,
    val callback: Callback<CampusData>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val bundle = repository.downloadCampusBundle(id)
            // A missing zip ends the load before any extraction, and the failure is reported on
            // the main dispatcher.
            if (!bundle.zipFile.exists()) {
                withContext(Dispatchers.Main) {
                    callback.onFailure(Exception("Failed to load Campus Building for Campus ID: $id"))
                }
                return
            }

            val buildingDataArray = repository.extractBuildingsDataFromCampusBundle(id, bundle)
                .sortedBy { it.building.name }
            // Sorting by name makes the fallback predictable: if neither A nor B is the overview
            // building, A is used. An empty list throws here, and the catch below reports the
            // exception.
            val overviewBuilding =
                buildingDataArray.find { repository.isOverviewBuilding(it.building) } ?: buildingDataArray[0]
            val floors = buildingDataArray.flatMap { buildingData ->
                buildingData.building.floors.map { it.copy() }
            }
            val poiTypes = buildingDataArray.flatMap { it.poiTypes }
            val points = buildingDataArray.flatMap { it.points }
            val pois = buildingDataArray.flatMap { it.pois }
            val segments = buildingDataArray.flatMap { it.segments }
            val paths = buildingDataArray.flatMap { it.paths.asList() }.toTypedArray()
            val accessiblePaths = buildingDataArray.flatMap { it.accessiblePaths.asList() }.toTypedArray()
            val beacons = buildingDataArray.flatMap { it.beacons }
            val prismFloors = buildingDataArray.flatMap { it.building.prismConfig?.floors ?: emptyList() }

            // Fingerprint files of the other buildings are copied into the overview building's directory.
            buildingDataArray.forEach { buildingData ->
                if (buildingData.building.id != overviewBuilding.building.id) {
                    // Each building's files sit in a directory named by its id. listFiles returns
                    // null when src is not a directory, and that building is then skipped. File
                    // names are matched with contains, not as a prefix.
                    val src = File("${repository.bundlesDir}/${buildingData.building.id}")
                    val dst = File("${repository.bundlesDir}/${overviewBuilding.building.id}")
                    src.listFiles()?.forEach { file ->
                        if (file.name.contains(FINGERPRINT_FILE_NAME_PREFIX)) {
                            val newFile = File(dst, file.name)
                            FileUtils.copyFile(FileInputStream(file), newFile)
                        }
                    }
                }
            }

            // Only the overview building's floors keep their isDefault flag, so the merged default
            // floor can only come from the overview building. The floor objects are changed in
            // place.
            val updatedFloors = floors.map { floor ->
                if (floor.buildingId != overviewBuilding.building.id) {
                    floor.isDefault = false
                }
                floor
            }

            val building = NetworkBuilding().apply {
                this.id = overviewBuilding.building.id
                campusId = overviewBuilding.building.campusId
                name = overviewBuilding.building.name
                latitude = overviewBuilding.building.latitude
                longitude = overviewBuilding.building.longitude
                streetAddress = overviewBuilding.building.streetAddress
                createdAt = overviewBuilding.building.createdAt
                updatedAt = overviewBuilding.building.updatedAt
                this.floors = updatedFloors
                venueGuid = overviewBuilding.building.venueGuid
                location = overviewBuilding.building.location
                externalId = overviewBuilding.building.externalId
                // The identity fields come from the overview building. The prism config keeps its
                // other settings but lists the prism floors of every building.
                prismConfig = overviewBuilding.building.prismConfig.copy(floors = prismFloors)
            }

            // distinct drops entries that are equal across buildings. paths and accessiblePaths
            // are arrays and keep their duplicates.
            val mergedBuildingData = BuildingData(
                building = building,
                poiTypes = poiTypes.distinct(),
                points = points.distinct(),
                pois = pois.distinct(),
                segments = segments.distinct(),
                paths = paths,
                accessiblePaths = accessiblePaths,
                beacons = beacons.distinct(),
            )
            repository.writeCombinedFiles(mergedBuildingData)

            repository.downloadSvgs(mergedBuildingData.building)

            // Grouping uses the deduplicated pois, so a poi listed by two buildings appears
            // once on its floor.
            val poiMap: Map<Long, List<NetworkPoint>> = mergedBuildingData.pois.groupBy { it.floorId }
            // A floor with no POIs gets null, because the map has no key for it.
            mergedBuildingData.building.floors?.forEach { floor ->
                floor.pois = poiMap[floor.id]
            }

            val campusData = AtomicReference<CampusData?>()
            campusData.set(CampusData(mergedBuildingData, buildingDataArray))
            // CampusData carries both the merged data and the name-sorted per-building list.
            // onSuccess is reached only after switching to Main.
            withContext(Dispatchers.Main, CampusRepositoryGetBuildingForCampusClosure1x3({ callback.onSuccess(it) }, campusData))
        } catch (cancelled: CancellationException) {
            // ignore
        } catch (e: Exception) {
            // Cancellation is swallowed, so a cancelled load reports nothing. Any other exception
            // from the steps above goes to onFailure.
            callback.onFailure(e)
        }
    }
}
