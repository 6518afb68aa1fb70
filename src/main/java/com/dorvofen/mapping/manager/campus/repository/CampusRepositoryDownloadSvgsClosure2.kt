/*
 * For each floor of a building, launches an IO coroutine in the given scope that fills the floor's
 * first resource's svgResolved with SVG text, read from a per-building bundle directory or
 * downloaded there from the campus API first. invoke returns as soon as the jobs are launched, so
 * the text is present only after the scope's jobs complete. The file's existence alone decides
 * between the cached path and the download path.
 */
package com.dorvofen.mapping.manager.campus.repository

import android.util.Log
import com.dorvofen.mapping.manager.FileUtils
import com.dorvofen.mapping.manager.NetworkBuilding
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okio.buffer
import okio.sink

class CampusRepositoryDownloadSvgsClosure2(
    private val repository: CampusRepository,
    private val building: NetworkBuilding
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // One job per floor, all running concurrently.
        building.floors.forEach { floor ->
            scope.launch(Dispatchers.IO) {
                // Floors with null resources are skipped, and only the entry at index 0 is used;
                // an empty list makes get(0) throw inside that job.
                floor.resources?.get(0)?.let { resource ->
                    val fileName = repository.getSvgResourceFileName(resource)
                    // E.g. bundlesDir "/data/bundles", building id 7 and file name "f1.svg" give
                    // "/data/bundles/7/f1.svg", used both for the cache check and as the download
                    // target.
                    val bundlePath = "${repository.bundlesDir}/${building.id}/$fileName"
                    val file = File(bundlePath)

                    // A cached SVG is used as is; otherwise it is downloaded into the bundle directory first.
                    if (file.exists()) {
                        resource.svgResolved = FileUtils.stringFromFile(file.path)
                    } else {
                        Log.d(
                            CampusRepository.TAG,
                            "Starting to download floor resource for floor with id: ${floor.id}"
                        )

                        val response = repository.campusApi.getResource(resource.svgUrl)
                        if (response.isSuccessful) {
                            response.body()?.source()?.let { source ->
                                try {
                                    try {
                                        // The body is streamed straight into the file, and use
                                        // closes the buffered sink even when writing fails.
                                        file.sink().buffer().use { it.writeAll(source) }
                                    } catch (e: Exception) {
                                        // Removing the partial file stops a truncated SVG from
                                        // later passing the exists() check as a cached copy.
                                        file.delete()
                                        throw e
                                    }
                                } finally {
                                    // Runs whether the write succeeded or threw, so the body is
                                    // released in both cases.
                                    response.body()?.close()
                                }
                            }
                        }

                        Log.d(
                            CampusRepository.TAG,
                            "Finished downloading floor resource for floor with id: ${floor.id}"
                        )

                        // Reading back from disk makes both branches load the text the same way.
                        resource.svgResolved = FileUtils.stringFromFile(file.path)
                    }
                }
            }
        }
    }
}
