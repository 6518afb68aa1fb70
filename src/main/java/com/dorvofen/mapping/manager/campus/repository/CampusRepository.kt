/*
 * Downloads campus bundle zips, extracts them with a key fetched from an authorized endpoint, and
 * turns the extracted per-building JSON files into network models for mapping. Two CampusApi
 * instances are built at construction; they share one OkHttp cache, logging and connectivity
 * interceptors, and differ only in whether the JWT interceptor is added. Each reader takes a
 * building directory path and parses a fixed file name with the shared Moshi instance, except the
 * points reader, whose file name the caller supplies. getSegmentsFromFile must be given points
 * that were already loaded, because it resolves segment endpoints against them. writeCombinedFiles
 * goes the other way and rewrites a master building's files under bundlesDir.
 */
package com.dorvofen.mapping.manager.campus.repository

import android.content.Context
import android.content.SharedPreferences

import com.dorvofen.commons.core.Environment
import com.dorvofen.mapping.bundle.ZipExtractorZip4J
import com.dorvofen.mapping.manager.Callback
import com.dorvofen.mapping.manager.FileUtils
import com.dorvofen.mapping.manager.NetworkBuilding
import com.dorvofen.mapping.manager.NetworkFloorResource
import com.dorvofen.mapping.manager.NetworkLocation
import com.dorvofen.mapping.manager.NetworkPoiType
import com.dorvofen.mapping.manager.NetworkPoint
import com.dorvofen.mapping.manager.NetworkSegment
import com.dorvofen.mapping.manager.NetworkTranslator
import com.dorvofen.mapping.manager.PaginatedQuery
import com.dorvofen.mapping.manager.auth.JwtTokenInterceptor
import com.dorvofen.mapping.manager.campus.api.CampusApi
import com.dorvofen.mapping.manager.campus.dto.BeaconDto
import com.dorvofen.mapping.manager.campus.model.BuildingData
import com.dorvofen.mapping.manager.campus.model.CampusData
import com.dorvofen.mapping.model.PoiType
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.File
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import okio.buffer
import okio.sink

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Holds the HTTP clients, the Moshi instance and the on-disk bundle paths used below; context is a
 * plain constructor parameter, so it is read only while fields and init run (files dir, cache dir,
 * connectivity interceptor).
 */
class CampusRepository(
    context: Context,
    val environment: Environment,
    val jwtTokenInterceptor: JwtTokenInterceptor,
    val preferences: SharedPreferences
) {
    companion object {
        val TAG: String = javaClass.simpleName
    }

    /**
     * getBuildingForCampus launches its work here, so that work runs on the IO dispatcher and
     * outlives the call that started it.
     */
    val campusRepositoryScope = CoroutineScope(Dispatchers.IO)

    // directory paths
    val bundlesDir = context.filesDir.toString() + "/bundles"
    /**
     * downloadCampusBundle saves each bundle here as <id>.zip, nested inside bundlesDir.
     */
    val downloadsDir = bundlesDir + "/downloads"
    val tempDir = context.filesDir.toString() + "/temp"

    /**
     * Shared by every file reader and writer below; the Kotlin reflection factory lets it build
     * adapters for Kotlin classes that have no generated adapters.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    /**
     * Unauthenticated API, used for the bundle download.
     */
    val campusApi: CampusApi
    /**
     * Same API, but its client attaches the JWT interceptor; getDecryptionKey uses this one.
     */
    val campusApiJwtAuthorization: CampusApi

    init {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // Keeps credential and cookie header values out of anything the logging interceptor
        // prints.
        httpLoggingInterceptor.redactHeader("Authorization")
        httpLoggingInterceptor.redactHeader("Cookie")

        val connectivityInterceptor = ConnectivityInterceptor(context)

        val httpCacheDirectory = context.cacheDir
        val cacheSize = CACHE_SIZE // 50 MiB
        // Both clients receive this same Cache instance, so a response cached through one is
        // visible to the other; downloadCampusBundle's fromCache flag depends on this cache.
        val cache = Cache(httpCacheDirectory, cacheSize)

        // Application interceptors run in the order they are added, so logging comes before the
        // connectivity check.
        val client = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(httpLoggingInterceptor)
            .addInterceptor(connectivityInterceptor)
            .build()

        // Same setup as client plus the JWT interceptor, placed after logging and before the
        // connectivity check.
        val clientJwtAuthorization = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(httpLoggingInterceptor)
            .addInterceptor(jwtTokenInterceptor)
            .addInterceptor(connectivityInterceptor)
            .build()

        // Every environment gets a suffix here: an environment named Stage gives "-stage", which
        // is inserted right after "lbs" in the host. getDecryptionKey, by contrast, adds a suffix
        // only for Dev and Stage.
        val environmentString = "-${this.environment.name.lowercase(Locale.getDefault())}"
        val baseUrl = String.format("https://lbs%s.s3.amazonaws.com/", environmentString)

        val retrofit = Retrofit.Builder()
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .baseUrl(baseUrl)
            .build()

        val retrofitJwtAuthorization = Retrofit.Builder()
            .client(clientJwtAuthorization)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .baseUrl(baseUrl)
            .build()

        // Both APIs share the base URL and the Moshi converter; they differ only in the OkHttp
        // client behind them.
        this.campusApi = retrofit.create(CampusApi::class.java)
        this.campusApiJwtAuthorization = retrofitJwtAuthorization.create(CampusApi::class.java)
    }

    /**
     * Returns nothing; whatever the extractor does on a wrong key or a damaged zip is what the
     * caller sees.
     */
    fun extractBuildingBundle(buildingBundle: File, destinationDirPath: String, decryptionKey: String) {
        ZipExtractorZip4J.extractZip4J(buildingBundle.path, decryptionKey, destinationDirPath)
    }

    /**
     * Reads beaconFloorMap.json, stored as a PaginatedQuery wrapper, and returns only its data
     * list; writeCombinedFiles writes the same wrapper shape back.
     */
    fun getBeaconsFromFile(buildingDirectoryPath: String): List<BeaconDto> {
        val beaconsJsonString = FileUtils.stringFromFile("$buildingDirectoryPath/beaconFloorMap.json")
        val beaconsQueryAdapter =
            moshi.adapter<PaginatedQuery<BeaconDto>>(
                Types.newParameterizedType(
                    PaginatedQuery::class.java,
                    BeaconDto::class.java
                )
            )
        // A missing or unreadable file yields an empty list, as does a null wrapper or null data;
        // malformed JSON still makes fromJson throw.
        return if (beaconsJsonString != null) {
            val beaconsQueryWrapper = beaconsQueryAdapter.fromJson(beaconsJsonString)
            beaconsQueryWrapper?.data ?: emptyList()
        } else {
            emptyList()
        }
    }

    /**
     * Parses building.json; writeCombinedFiles later replaces its prismConfig and floors in place.
     */
    fun getBuildingFromFile(buildingDirectoryPath: String): NetworkBuilding? {
        val buildingJsonString = FileUtils.stringFromFile("$buildingDirectoryPath/building.json")
        val buildingAdapter = moshi.adapter(NetworkBuilding::class.java)
        return buildingAdapter.fromJson(buildingJsonString)
    }

    /**
     * Returns a pair of integer row arrays: first from the "paths" key, then from
     * "accessiblePaths" of paths.json. The two halves are parsed independently, so a missing key
     * empties only its own half.
     */
    fun getPathsFromFile(buildingDirectoryPath: String): Pair<Array<IntArray>, Array<IntArray>> {
        val pathsJsonString = FileUtils.stringFromFile("$buildingDirectoryPath/paths.json")
        // Unreadable file or unparseable JSON leaves jsonObject null, and both halves then come
        // back empty.
        val jsonObject: JSONObject? = if (pathsJsonString != null) {
            try {
                JSONObject(pathsJsonString)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        var parsedPaths: Array<IntArray>? = null
        jsonObject?.let {
            try {
                val pathsArray = jsonObject.getJSONArray("paths")
                val pathsLength = pathsArray.length()
                parsedPaths = Array(pathsLength) { IntArray(pathsArray.length()) }

                // An error inside a row is caught here, so rows filled before the failure are kept
                // rather than discarding the whole array.
                try {
                    for (i in 0 until pathsLength) {
                        val connectedNodes = pathsArray.getJSONArray(i)
                        val connectedNodesLength = connectedNodes.length()
                        for (j in 0 until connectedNodesLength) {
                            parsedPaths!![i][j] = connectedNodes.getInt(j)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                parsedPaths = null
            }
        }

        var parsedAccessiblePaths: Array<IntArray>? = null
        jsonObject?.let {
            try {
                val accessiblePathsArray = jsonObject.getJSONArray("accessiblePaths")
                val accessiblePathsLength = accessiblePathsArray.length()
                parsedAccessiblePaths = Array(accessiblePathsLength) { IntArray(accessiblePathsArray.length()) }

                // Same partial-keep behaviour as the inner try for paths.
                try {
                    for (i in 0 until accessiblePathsLength) {
                        val connectedNodes = accessiblePathsArray.getJSONArray(i)
                        val connectedNodesLength = connectedNodes.length()
                        for (j in 0 until connectedNodesLength) {
                            parsedAccessiblePaths!![i][j] = connectedNodes.getInt(j)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                parsedAccessiblePaths = null
            }
        }

        // Callers never get null: each failed or missing half becomes an empty array.
        return Pair(parsedPaths ?: emptyArray(), parsedAccessiblePaths ?: emptyArray())
    }

    /**
     * Each NetworkPoiType is turned into PoiType through NetworkTranslator's options; a null
     * wrapper or null data gives an empty list.
     */
    fun getPoiTypesFromFile(buildingDirectoryPath: String): List<PoiType> {
        val poiTypesJsonString = FileUtils.stringFromFile("$buildingDirectoryPath/poiTypes.json")
        val poiTypesQueryAdapter =
            moshi.adapter<PaginatedQuery<NetworkPoiType>>(
                Types.newParameterizedType(
                    PaginatedQuery::class.java,
                    NetworkPoiType::class.java
                )
            )
        val poiTypesQueryWrapper = poiTypesQueryAdapter.fromJson(poiTypesJsonString)
        val networkPoiTypes = poiTypesQueryWrapper?.data
        return if (poiTypesQueryWrapper != null && networkPoiTypes != null) {
            networkPoiTypes.map { networkPoiType ->
                val poiTypeOptions = NetworkTranslator.toPoiTypeOptions(networkPoiType)
                PoiType(poiTypeOptions)
            }
        } else {
            emptyList()
        }
    }

    /**
     * Only points whose isActive is true are returned, so segments that refer to an inactive point
     * are later dropped by getSegmentsFromFile when given this list.
     */
    fun getPointsFromFile(buildingDirectoryPath: String, pointsFileName: String): List<NetworkPoint> {
        val pointsJsonString = FileUtils.stringFromFile("$buildingDirectoryPath/$pointsFileName")
        val pointsQueryAdapter =
            moshi.adapter<PaginatedQuery<NetworkPoint>>(
                Types.newParameterizedType(
                    PaginatedQuery::class.java,
                    NetworkPoint::class.java
                )
            )
        val pointsQueryWrapper = pointsQueryAdapter.fromJson(pointsJsonString)
        val pointDtos = pointsQueryWrapper?.data

        return if (pointsQueryWrapper != null && pointDtos != null) {
            val result = mutableListOf<NetworkPoint>()
            for (point in pointDtos) {
                if (point.isActive) {
                    result.add(point)
                }
            }
            result
        } else {
            emptyList()
        }
    }

    // "Computes the approximate distance in meters between two locations, and optionally the initial and final bearings
    // of the shortest path between them. Distance and bearing are defined using the WGS84 ellipsoid."
    private fun getSegmentDistance(startLocation: NetworkLocation, endLocation: NetworkLocation): Float {
        // distanceBetween writes the distance into index 0 and, when the array is long enough, the
        // initial and final bearings into 1 and 2; only index 0 is used.
        val results = FloatArray(3)

        android.location.Location.distanceBetween(
            startLocation.latitude, startLocation.longitude,
            endLocation.latitude, endLocation.longitude, results
        )
        // Distance in meters, as a Float.
        return results[0]
    }

    /**
     * For each segment, searches points linearly for its start and end ids, first match wins, so
     * the cost grows as segments times points. Segments whose endpoint is missing, or whose point
     * has no location, are dropped. Each kept segment is returned together with a reversed copy,
     * so 3 segments with one unresolved endpoint give 4 entries.
     */
    fun getSegmentsFromFile(buildingDirectoryPath: String, points: List<NetworkPoint>): List<NetworkSegment> {
        val segmentsJsonString = FileUtils.stringFromFile("$buildingDirectoryPath/segments.json")
        val segmentsQueryAdapter =
            moshi.adapter<PaginatedQuery<NetworkSegment>>(
                Types.newParameterizedType(
                    PaginatedQuery::class.java,
                    NetworkSegment::class.java
                )
            )
        val segmentsQueryWrapper = segmentsQueryAdapter.fromJson(segmentsJsonString)
        val result = mutableListOf<NetworkSegment>()
        val segmentDtos = segmentsQueryWrapper?.data
        if (segmentsQueryWrapper != null && segmentDtos != null) {
            for (elem in segmentDtos) {
                var startPoint: NetworkPoint? = null
                for (point in points) {
                    if (point.id == elem.startPointId) {
                        startPoint = point
                        break
                    }
                }
                var startLocation = startPoint?.location

                var endPoint: NetworkPoint? = null
                for (point in points) {
                    if (point.id == elem.endPointId) {
                        endPoint = point
                        break
                    }
                }
                var endLocation = endPoint?.location

                if (startLocation != null && endLocation != null) {
                    // Replaces any distance parsed from JSON with the distance between the two
                    // point locations; the reversed copy then inherits this value.
                    elem.distance = getSegmentDistance(startLocation, endLocation)
                    result.add(elem)
                    result.add(reverseSegment(elem))
                }
            }
        }
        return result
    }

    /**
     * Returns the text after the last File.separator of svgUrl: "a/b/floor1.svg" gives
     * "floor1.svg". A null URL or one with no separator gives null.
     */
    fun getSvgResourceFileName(svgResource: NetworkFloorResource): String? {
        val svgUrl = svgResource.svgUrl
        val index = svgUrl?.lastIndexOf(File.separator) ?: -1
        return if (index != -1 && svgUrl != null) {
            svgUrl.substring(index + 1)
        } else {
            null
        }
    }

    /**
     * Case-insensitive, so "Overview" and "OVERVIEW" both match.
     */
    fun isOverviewBuilding(building: NetworkBuilding): Boolean {
        return building.name.equals("overview", ignoreCase = true)
    }

    /**
     * Besides swapping the two point ids, copies only distance, isActive and floorId.
     */
    private fun reverseSegment(segment: NetworkSegment): NetworkSegment {
        val reversedSegment = NetworkSegment(segment.endPointId, segment.startPointId, segment.distance)
        reversedSegment.isActive = segment.isActive
        reversedSegment.floorId = segment.floorId
        return reversedSegment
    }

    /**
     * Rewrites the master building's files in bundlesDir/<building id>. building.json is merged:
     * its original JSON is kept and only prismConfig and floors are replaced from the model.
     * beaconFloorMap.json, points.json and segments.json are overwritten whole, each with a fresh
     * wrapper.
     */
    fun writeCombinedFiles(masterBuildingData: BuildingData) {
        val masterBuildingDir = File(bundlesDir + "/" + masterBuildingData.building.id)

        // serializeNulls makes null model fields appear as explicit nulls instead of being left
        // out.
        val networkBuildingAdapter = moshi.adapter(NetworkBuilding::class.java).serializeNulls()
        val originalBuildingJsonFile = File(masterBuildingDir, "building.json")
        val originalBuildingJsonStr = FileUtils.stringFromFile(originalBuildingJsonFile.path)
        // building.json must already exist and hold valid JSON, or the JSONObject constructor
        // throws before anything is written.
        val originalBuildingJsonObject = JSONObject(originalBuildingJsonStr)

        val masterBuildingJsonStr = networkBuildingAdapter.toJson(masterBuildingData.building)
        val newBuildingJsonObject = JSONObject(masterBuildingJsonStr)
        // getJSONObject and getJSONArray throw JSONException when the key is absent or null, so
        // the model must carry non-null prismConfig and floors.
        val prismConfigValue = newBuildingJsonObject.getJSONObject("prismConfig")
        val floorsArr = newBuildingJsonObject.getJSONArray("floors")

        // put overwrites these two keys only; every other key read from disk is written back
        // unchanged.
        originalBuildingJsonObject.put("prismConfig", prismConfigValue)
        originalBuildingJsonObject.put("floors", floorsArr)

        val updatedBuildingJsonStr = originalBuildingJsonObject.toString()
        FileUtils.writeToFile(updatedBuildingJsonStr, originalBuildingJsonFile)

        val beaconDtoAdapter =
            moshi.adapter<PaginatedQuery<BeaconDto>>(
                Types.newParameterizedType(
                    PaginatedQuery::class.java,
                    BeaconDto::class.java
                )
            ).serializeNulls()
        // Only data is set; the wrapper's other fields keep their defaults.
        val beaconsQueryWrapper = PaginatedQuery<BeaconDto>()
        beaconsQueryWrapper.data = masterBuildingData.beacons
        val beaconsJsonStr = beaconDtoAdapter.toJson(beaconsQueryWrapper)
        FileUtils.writeToFile(beaconsJsonStr, File(masterBuildingDir, "beaconFloorMap.json"))

        val pointDtoAdapter =
            moshi.adapter<PaginatedQuery<NetworkPoint>>(
                Types.newParameterizedType(
                    PaginatedQuery::class.java,
                    NetworkPoint::class.java
                )
            ).serializeNulls()
        val pointsQueryWrapper = PaginatedQuery<NetworkPoint>()
        // Points are always written to points.json here, while getPointsFromFile reads whatever
        // file name its caller passes.
        pointsQueryWrapper.data = masterBuildingData.points
        val pointsJsonStr = pointDtoAdapter.toJson(pointsQueryWrapper)
        FileUtils.writeToFile(pointsJsonStr, File(masterBuildingDir, "points.json"))

        val segmentDtoAdapter =
            moshi.adapter<PaginatedQuery<NetworkSegment>>(
                Types.newParameterizedType(
                    PaginatedQuery::class.java,
                    NetworkSegment::class.java
                )
            ).serializeNulls()

        val segmentsQueryWrapper = PaginatedQuery<NetworkSegment>()
        segmentsQueryWrapper.data = masterBuildingData.segments

        val segmentsJsonStr = segmentDtoAdapter.toJson(segmentsQueryWrapper)
        FileUtils.writeToFile(segmentsJsonStr, File(masterBuildingDir, "segments.json"))
    }

    suspend fun downloadCampusBundle(
        id: Long
    ): CampusBundle {
        // Creates downloadsDir before the response body is streamed to <id>.zip.
        val result = campusApi.getCampusBundle(id)
        val bundlesDirFile = File("$downloadsDir/")
        if (!bundlesDirFile.exists()) {
            bundlesDirFile.mkdirs()
        }
        // This File is returned whether or not a body was written; on an unsuccessful response or
        // a null body nothing is written to it by this call.
        val ret = File("$bundlesDirFile/$id.zip")
        if (result.isSuccessful) {
            val bodySource = result.body()?.source()
            if (bodySource != null) {
                try {
                    val sink = ret.sink().buffer()
                    // The sink is closed by use even if writeAll throws. The response body is
                    // closed by the finally block.
                    sink.use { it.writeAll(bodySource) }
                } finally {
                    // Make sure to close a body to release resources
                    result.body()?.close()
                }
            }
        }
        val cacheResponse = result.raw().cacheResponse
        val networkResponse = result.raw().networkResponse
        // True only when the response came wholly from the OkHttp cache. A conditional request
        // that the server revalidated has both a cache and a network response, so it counts as not
        // from cache.
        val fromCache = cacheResponse != null && networkResponse == null
        return CampusBundle(ret, fromCache)
    }

    suspend fun downloadSvgs(building: NetworkBuilding) {
        // coroutineScope returns only after the closure and all coroutines it starts finish; a
        // failure in one cancels the others and is rethrown here.
        coroutineScope(CampusRepositoryDownloadSvgsClosure2(this, building))
    }

    suspend fun extractBuildingsDataFromCampusBundle(
        campusId: Long,
        bundle: CampusBundle
    ): List<BuildingData> {
        // Same coroutineScope rule as downloadSvgs; the closure's result, the list of building
        // data, is returned.
        return coroutineScope(
            CampusRepositoryExtractBuildingsDataFromCampusBundleClosure2(
                this,
                bundle,
                campusId
            )
        )
    }

    fun getBuildingForCampus(id: Long, callback: Callback<CampusData>) {
        // Returns at once; the result reaches the caller through callback, from the coroutine
        // running on campusRepositoryScope.
        campusRepositoryScope.launch(block = CampusRepositoryGetBuildingForCampusClosure(this, id, callback))
    }

    suspend fun getDecryptionKey(): String {
        // Unlike the bundle host, only Dev and Stage get a suffix here; every other environment
        // uses the host with no suffix.
        val environmentString = when (environment) {
            Environment.Dev -> "-dev"
            Environment.Stage -> "-stage"
            else -> ""
        }
        val url = String.format("https://map-api%s.maps.example/v3.0/keys", environmentString)
        val decryptionKeyQueryResponse = campusApiJwtAuthorization.getDecryptionKey(url)
        // Any non-2xx response throws, before the body is inspected.
        val decryptionKeyDto = if (decryptionKeyQueryResponse.isSuccessful) {
            decryptionKeyQueryResponse.body()
        } else {
            throw Exception("Unable to retrieve decryption key for bundles.")
        }
        // A null body, or a key that is null or blank, throws with the same message as the failed
        // request, so callers cannot tell the two cases apart from the message.
        return if (decryptionKeyDto != null && !decryptionKeyDto.bundleSecretKey.isNullOrBlank()) {
            decryptionKeyDto.bundleSecretKey!!
        } else {
            throw Exception("Unable to retrieve decryption key for bundles.")
        }
    }
}
