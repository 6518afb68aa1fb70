/*
 * Unpacks a campus bundle zip into a temporary directory for the campus, then turns each building
 * folder in it into a BuildingData. For each folder, its encrypted building.bndl is extracted with
 * the repository's key into bundlesDir under the folder name, and the building, POI types, points,
 * POIs, segments, paths and beacons are parsed from there. Each building runs in its own IO child
 * coroutine, and results go into one shared list under a lock. Because a parent job completes only
 * after its children, the completion handler deletes the temporary directory after every building
 * job has finished. The list it returns is complete only once the outer job ends.
 */
package com.dorvofen.mapping.manager.campus.repository

import android.util.Log
import com.dorvofen.mapping.bundle.ZipExtractorZip4J
import com.dorvofen.mapping.manager.campus.model.BuildingData
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.io.deleteRecursively

class CampusRepositoryExtractBuildingsDataFromCampusBundleClosure2(
    private val repository: CampusRepository,
    private val bundle: CampusBundle,
    private val campusId: Long
) : suspend (CoroutineScope) -> List<BuildingData> {

    override suspend fun invoke(scope: CoroutineScope): List<BuildingData> {
        val zipFile = bundle.zipFile
        val isBundleFromCache = bundle.isFromCache
        val campusBuildingList = mutableListOf<BuildingData>()
        // The list is returned right away and filled by the launched extraction jobs.
        scope.launch(Dispatchers.IO) {
            // E.g. campusId 12 gives tempDir/12; it is cleared first so files from an earlier
            // extraction cannot mix with this one.
            val tempDirFile = File(repository.tempDir, campusId.toString())
            tempDirFile.deleteRecursively()
            tempDirFile.mkdirs()

            // The whole campus zip is unpacked before any building folder is read.
            ZipExtractorZip4J.extractZip4J(
                zipFile.path,
                "",
                tempDirFile.path
            )

            // Each directory directly under buildings is one building; listFiles returns null if
            // the directory is missing, which leaves the list empty.
            val buildingsDir = File("$tempDirFile/buildings")
            // Fetched once and shared by all building jobs.
            val decryptionKey = repository.getDecryptionKey()
            buildingsDir.listFiles()?.forEach { file ->
                launch(Dispatchers.IO) {
                    if (file.isDirectory) {
                        val unzippedBuildingDir = "${repository.bundlesDir}/${file.name}"
                        val unzippedBuildingDirFile = File(unzippedBuildingDir)
                        if (unzippedBuildingDirFile.exists() && !isBundleFromCache) {
                            unzippedBuildingDirFile.deleteRecursively()
                        }

                        // E.g. buildings/B1/building.bndl is extracted into bundlesDir/B1.
                        File(file, "building.bndl").path.let { bundlePath ->
                            repository.extractBuildingBundle(
                                File(bundlePath),
                                unzippedBuildingDirFile.path,
                                decryptionKey
                            )
                            // If no building can be read from the folder, it is skipped with no
                            // entry and no log.
                            repository.getBuildingFromFile(unzippedBuildingDir)?.let { building ->
                                Log.d(
                                    CampusRepository.TAG,
                                    "Starting to extract building data from campus file for building with id: ${building.id}"
                                )
                                try {
                                    val poiTypes = repository.getPoiTypesFromFile(unzippedBuildingDir)
                                    val points =
                                        repository.getPointsFromFile(unzippedBuildingDir, "points.json")
                                    val pois =
                                        repository.getPointsFromFile(unzippedBuildingDir, "pois.json")
                                    // Segments are built from the points parsed above, so points
                                    // must be read first.
                                    val segments =
                                        repository.getSegmentsFromFile(unzippedBuildingDir, points)
                                    val paths = repository.getPathsFromFile(unzippedBuildingDir)
                                    val beacons = repository.getBeaconsFromFile(unzippedBuildingDir)

                                    // The two halves of the paths pair are passed as two separate
                                    // fields.
                                    val buildingData = BuildingData(
                                        building,
                                        poiTypes,
                                        points,
                                        pois,
                                        segments,
                                        paths.first,
                                        paths.second,
                                        beacons
                                    )

                                    // Several IO jobs add at the same time and mutableListOf is
                                    // not thread-safe, so every add goes through this lock.
                                    synchronized(campusBuildingList) {
                                        campusBuildingList.add(buildingData)
                                    }
                                } catch (e: Exception) {
                                    // A parse failure drops only this building; the other jobs
                                    // keep going.
                                    Log.e(
                                        CampusRepository.TAG,
                                        "Failed to parse ${building.name} with ID: ${building.id}. Skipping building.",
                                        e
                                    )
                                }
                                Log.d(
                                    CampusRepository.TAG,
                                    "Finished extracting building data from campus file for building with id: ${building.id}"
                                )
                            }
                        }
                    }
                }
            }
        }.invokeOnCompletion {
            Log.d(
                CampusRepository.TAG,
                "Starting to delete temporary directory: ${repository.tempDir}"
            )
            // Runs on success, failure or cancellation, and removes the whole tempDir, not only
            // this campus's subfolder.
            File(repository.tempDir).deleteRecursively()
            Log.d(
                CampusRepository.TAG,
                "Finished deleting temporary directory: ${repository.tempDir}"
            )
        }
        // At this point the list may still be empty or partly filled.
        return campusBuildingList
    }
}
