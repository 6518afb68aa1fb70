/*
 * Reads one building's segment, point and hardware bundle files once, at construction, and keeps
 * them as parsed JSON for the "algo" configuration. Segments become edges and points become nodes
 * through JsonFileGenerator, while the hardware text is parsed straight into a JSONObject. The
 * three getters only expose what the init block stored, and each stays null when its step was not
 * reached.
 */
package com.dorvofen.location.provider_managed.internal.config

import android.util.Log
import com.dorvofen.location.provider_managed.Building
import com.dorvofen.location.provider_managed.JsonFileGenerator
import com.dorvofen.location.provider_managed.internal.io.BuildingBundleFileReader
import com.dorvofen.location.provider_managed.internal.io.BuildingBundleFileReaderProvider
import com.dorvofen.location.provider_managed.internal.storage.Repository
import org.json.JSONException
import org.json.JSONObject

internal class AlgoConfig(
    buildingId: Long,
    val building: Building,
    repository: Repository,
    bundleBuildingFileReader: BuildingBundleFileReader = BuildingBundleFileReaderProvider.get()
) : Configuration {

    private var _edges: JSONObject? = null
    val edges: JSONObject?
        get() = _edges

    private var _nodes: JSONObject? = null
    val nodes: JSONObject?
        get() = _nodes

    private var _hardware: JSONObject? = null
    val hardware: JSONObject?
        get() = _hardware


    override fun name(): String {
        return "algo";
    }


    init {
        try {
            // Steps run in a fixed order of edges, nodes, then hardware, so a JSON failure in an
            // earlier step skips the later ones.
            _edges = JsonFileGenerator.generateEdgesJson(
                bundleBuildingFileReader.read(repository.getSegmentsFile(buildingId))
            )
            _nodes = JsonFileGenerator.generateNodesJson(
                bundleBuildingFileReader.read(repository.getPointsFile(buildingId))
            )
            val hardwareJsonStr: String? = bundleBuildingFileReader.read(
                repository.getHardwareFile(buildingId)
            )
            // read returns null when the file is missing or could not be read, so hardware stays
            // null in that case.
            _hardware = if (hardwareJsonStr != null) JSONObject(hardwareJsonStr) else null

        } catch (e: JSONException) {
            // Only JSONException is caught. Fields set before the failing step keep their values,
            // and the object is still built.
            Log.e(TAG, "Location provider initialization failure: json error")
        }
    }


    companion object {
        private val TAG = AlgoConfig::class.java.simpleName
    }


}
