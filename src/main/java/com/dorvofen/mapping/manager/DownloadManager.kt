package com.dorvofen.mapping.manager

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.dorvofen.commons.core.Environment
import com.dorvofen.mapping.manager.auth.JwtTokenInterceptor
import com.dorvofen.mapping.manager.internal.io.NetworkDownloader
import com.dorvofen.mapping.manager.internal.io.ResourceReader
import com.dorvofen.mapping.manager.internal.io.VersionCheckDownloaderImpl
import com.dorvofen.mapping.manager.internal.util.DisposablesManager
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableMaybeObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.Locale

/**
 * Handles downloading of maps and associated resources from their network sources.
 */
internal class DownloadManager(private val baseDir: String, private val environment: Environment) {
    /**
     * Downloader used for svg resources
     */
    private val downloader: NetworkDownloader by lazy {
        NetworkDownloader()
    }

    /**
     * Attempts to download the bundle from the network source.
     *
     * @param buildingId    used as filename when storing the bundle
     * @param sourceUrl     network source url of the bundle
     * @param preferences   [SharedPreferences] retrieving custom etag and compare against network etag
     * @param jwtAuthInterceptor interceptor used for the decryption key request
     * @return a [Maybe] containing the decryption key of the bundle
     */
    fun downloadBuilding(
        buildingId: Long,
        sourceUrl: String,
        preferences: SharedPreferences,
        jwtAuthInterceptor: JwtTokenInterceptor
    ): Maybe<String> {
        return Maybe.create { emitter ->
            if (isCached(buildingId, preferences)) {
                Log.d(TAG, "A version of this building is already cached")
            }

            // get current etag for this building
            val currentTag = getETag(buildingId, preferences)

            // A fresh downloader is created for each call; its bundle download and key request are
            // both built here but only subscribed in sequence below.
            val downloader = VersionCheckDownloaderImpl()
            val downloadBundleMaybe = downloader.download(
                sourceUrl,
                getBundleDestination(buildingId),
                currentTag
            )

            // The key request is only built here, so no key call is made unless the bundle
            // download succeeds with a new etag.
            val getKeyMaybe = downloader.getDecryptionKey(getDecryptionKeyUrl(), jwtAuthInterceptor)
            val downloadObserver = downloadBundleMaybe
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(
                    object : DisposableMaybeObserver<String>() {
                        // Completion without a value means the server reported no newer bundle
                        // than the stored etag, so the result Maybe completes empty and no key is
                        // fetched.
                        override fun onComplete() {
                            Log.v(TAG, "Building cached..")
                            emitter.onComplete()
                        }

                        override fun onError(e: Throwable) {
                            Log.v(TAG, "Error during building download. ${e.message}")
                            emitter.onError(e)
                        }

                        // The etag is persisted only after the key request succeeds, so a failed
                        // key call leaves the previous etag stored.
                        override fun onSuccess(newTag: String) {
                            Log.v(TAG, "New building bundle for building id $buildingId , etag = $newTag")

                            Log.v(TAG, "Bundle download complete. Getting key...")
                            val keyObserver = getKeyMaybe
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribeWith(
                                    object : DisposableSingleObserver<String>() {

                                        override fun onError(e: Throwable) {
                                            Log.v(
                                                TAG,
                                                "Error while trying to get key for building" +
                                                        " id $buildingId "
                                            )
                                            emitter.onError(e)
                                        }

                                        override fun onSuccess(key: String) {
                                            Log.v(TAG, "Key retrieval success")
                                            // Updates local ETag
                                            preferences.edit().putString(
                                                "${PREFERENCE_ETAG}_$buildingId",
                                                newTag
                                            ).apply()
                                            emitter.onSuccess(key)
                                        }
                                    })
                            // Both subscriptions are registered with the shared disposables
                            // manager rather than tied to the emitter, so disposing the returned
                            // Maybe does not cancel them.
                            DisposablesManager.manager.add(keyObserver)
                        }
                    })
            DisposablesManager.manager.add(downloadObserver)
        }
    }


    /**
     * An absent or null stored value reads as an empty string, which the version check treats as
     * having no local copy.
     */
    private fun getETag(buildingId: Long, preferences: SharedPreferences): String {
        return preferences.getString("${PREFERENCE_ETAG}_$buildingId", "") ?: ""
    }

    /**
     * A building counts as cached only when a non-empty etag is stored; the bundle file itself is
     * not checked.
     */
    private fun isCached(buildingId: Long, preferences: SharedPreferences): Boolean {
        val etag = getETag(buildingId, preferences)
        return etag.isNotEmpty()
    }

    /**
     * Downloads each SVG resource from the provided building
     *
     *
     * If the SVG resource is already present on the cache, the method looks it up and access
     * the resource.
     *
     * @param context used to read svg resources shipped with the app
     * @param building a map bundle, contained in a [NetworkBuilding]
     * @return an [Observable] of the floor levels whose svg is available
     */
    fun downloadSvgs(context: Context, building: NetworkBuilding): Observable<Long> {
        // Set once any network download is started; when none is, the Observable completes
        // synchronously after the loop.
        var isDownloading = false
        val reader = ResourceReader()
        val floors = building.floors
        // Counts floors that still need an svg; it is decremented by cache and resource hits and
        // by network completions.
        var expectedDownloadCount = floors.size
        val floorsWithoutSvg = ArrayList<NetworkFloor>()

        for (floor in floors) {
            // floors without a map resource have nothing to download
            if (floor.resources.isNullOrEmpty()) {
                floorsWithoutSvg.add(floor)
                expectedDownloadCount--
            }
        }
        // Removes svg-less floors from the building itself, so callers see only floors with a map
        // resource afterwards.
        building.floors.removeAll(floorsWithoutSvg)

        return Observable.create<Long> { emitter ->
            try {
                // Floors with no resources were removed above, so this check only guards against
                // the list changing afterwards.
                for (floor in floors) {
                    if (floor.resources.isNullOrEmpty()) {
                        continue
                    }

                    // Only the first resource of each floor is used.
                    val resource = floor.resources!![0]
                    // A url with no separator yields no file name and the floor is skipped without
                    // emitting its level.
                    val fileName = getResourceName(resource) ?: continue
                    val destinationPath = getDestinationPath(building.id, fileName)
                    if (isFileCached(building.id, fileName)) {
                        Log.v(TAG, "File $fileName already cached ")
                        resource.svgResolved = FileUtils.stringFromFile(destinationPath)
                        expectedDownloadCount--
                        emitter.onNext(floor.level)
                        continue
                    } else {
                        Log.v(TAG, "File $fileName not cached." +
                                " Getting from resources/downloading")
                    }

                    val resourceStream = reader.getResourceAsStream(context, fileName)
                    if (resourceStream != null) {
                        // A bundled copy is saved to the cache path and svgResolved is read back
                        // from it.
                        val savedFromResources = reader.saveResource(
                            resourceStream,
                            File(getDestinationPath(building.id, fileName))
                        )
                        Log.d(TAG, "Svg read from resources and cached: $savedFromResources ")
                        resource.svgResolved = FileUtils.stringFromFile(destinationPath)
                        expectedDownloadCount--
                        emitter.onNext(floor.level)
                        continue
                    }

                    val svgUrl = resource.svgUrl
                    val disposable = downloader.download(svgUrl, destinationPath)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(object : DisposableCompletableObserver() {
                            override fun onComplete() {
                                Log.d(TAG, "Download complete for : $fileName ")
                                resource.svgResolved = FileUtils.stringFromFile(destinationPath)
                                emitter.onNext(floor.level)
                                // Cached and bundled floors also decrement this counter, so it
                                // reaches zero with the last network download. For example, with
                                // 3 floors where 1 is cached, 2 downloads bring the count from 2
                                // to 0.
                                if (--expectedDownloadCount == 0) {
                                    emitter.onComplete()
                                }
                            }

                            override fun onError(e: Throwable) {
                                Log.d(TAG, "SVG Network Download error : ${e.message} ")
                                emitter.onError(e)
                            }
                        })
                    isDownloading = true
                    DisposablesManager.manager.add(disposable)
                }
            } catch (t: Throwable) {
                emitter.onError(t)
            }

            // Also runs after an error was emitted in the catch block; the emitter ignores the
            // later terminal event.
            if (!isDownloading) {
                emitter.onComplete()
            }
        }
    }

    private fun isFileCached(buildingId: Long, fileName: String): Boolean {
        return File(getDestinationPath(buildingId, fileName)).exists()
    }

    /**
     * Retrieves file path for cached svg resource.
     * @param buildingId building id
     * @param fileName svg filename with extension
     * @return absolute path including root directory, numeric building id and svg file name
     */
    private fun getDestinationPath(buildingId: Long, fileName: String): String {
        // For example, base "/data/maps", building 42 and "floor1.svg" give
        // "/data/maps/42/floor1.svg".
        return baseDir + File.separator + buildingId + File.separator + fileName
    }

    private fun getResourceName(resource: NetworkFloorResource): String? {
        val fileName: String?
        val tokenIndex = resource.svgUrl?.lastIndexOf(File.separator)
        // A null url gives a null index, which is not -1, so the result is null via the safe call.
        if (tokenIndex != -1) {
            fileName = resource.svgUrl?.substring(tokenIndex?.plus(1) ?: 0)
        } else {
            return null
        }
        return fileName
    }

    /**
     * Retrieves file path for cached map bundle.
     * @param buildingId building id
     * @return absolute path including root directory, numeric building id and bundle file name
     */
    private fun getBundleDestination(buildingId: Long): String {
        // For example, base "/data/maps" and building 42 give "/data/maps/42.zip", beside rather
        // than inside the svg folder.
        return baseDir + File.separator + buildingId + ".zip"
    }

    /**
     * Formats url for app environment.
     * @return url for decryption key call
     */
    private fun getDecryptionKeyUrl(): String {
        val unencryptBundleUrl: String
        // Any environment other than Stage or Dev uses the host with no suffix.
        val environmentFlag = when (environment) {
            Environment.Stage -> "-stage"
            Environment.Dev -> "-dev"
            else -> ""
        }
        unencryptBundleUrl =
                String.format(Locale.US, BuildingDownloader.BUNDLE_DECRYPT_URL_FORMAT, environmentFlag)
        return unencryptBundleUrl
    }

    companion object {
        private val TAG = DownloadManager::class.java.simpleName
    }
}
