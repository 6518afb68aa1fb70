/*
 * Serves WebView requests from a two-level cache. Each WebResourceConfig is held in a map keyed by
 * request URL, and each body is held in an LruCache keyed by the config's guid. FullCache
 * resources are also written to disc as guid.config and guid.data files within a byte budget.
 * getResourceFromDeepCache acts only while enabledAndReady is set. A request must start with a
 * site registered from a jump URL, match a cacheableResources rule, and not be listed in
 * doNotAttemptToLoad. A miss is fetched through WebResourceLoader. A synchronous fetch re-reads
 * the cache and returns the result, while an asynchronous fetch returns null and caches the result
 * for later requests.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.util.LruCache
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.readText
import kotlin.io.writeText
import kotlin.jvm.JvmStatic

object WebViewDeepCache {

    private var maxDiscUsage = 100000000L //100MB = 100,000,000 bytes
    /**
     * Computed when the object initialises by summing the sizes of the files in the cache folder.
     * It is 0 when there is no app context or the folder cannot be listed.
     */
    private var currentDiscUsage = calculateCacheDiscSize()
    private var enabledAndReady: AtomicBoolean = AtomicBoolean(false)


    private val webResourceCache: MutableMap<String, WebResourceConfig> = mutableMapOf()
    private val dataResourceCache: LruCache<String, String>

    private var cacheableResources: List<WebCachableResource> = listOf()
    private val cacheableSiteUrls: MutableList<String> = mutableListOf()
    private val doNotAttemptToLoad: MutableList<String> = mutableListOf()

    init {
        // Takes the heap limit in KB and gives one eighth of it to the LRU. For example, a 256 MB
        // heap gives 262144 KB, so the cache limit is 32768 KB.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        val maxCacheSize = maxMemory / 8
        dataResourceCache = object : LruCache<String, String> (maxCacheSize) {
            // For example, a 1500-char body counts as 3000 bytes, and (3000 + 1023) / 1024 = 3 KB.
            override fun sizeOf(key: String, value: String): Int {
                // Counts two bytes per UTF-16 char, rounded up to KB to match the limit above.
                return (value.length * 2 + 1023) / 1024
            }

        }
    }

    private fun addCacheableSite(siteUrl: String) {
        cacheableSiteUrls.add(siteUrl)
    }

    /**
     * Need to add this whenever we get a jump url.
     * This lets us identify which sites we're actually allowed to cache data for
     **/
    @JvmStatic
    fun addCacheableSiteForJumpTokenUrl(jumpTokenUrl: String?) {
        // Keeps everything before the first "/authentication", so a URL of the form base +
        // "/authentication/..." registers base as a prefix. Blank URLs, URLs without that segment,
        // and calls made while the cache is not enabled add nothing.
        if (enabledAndReady.get()) {
            if (!jumpTokenUrl.isNullOrBlank()) {
                val authIndex = jumpTokenUrl.indexOf("/authentication")
                if (authIndex != -1) {
                    addCacheableSite(jumpTokenUrl.substring(0,authIndex))
                }
            }
        }
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
    }

    @JvmStatic
    fun initCache(cacheableResources: List<WebCachableResource>, maxDiscUsage: Long = 100000000L, waitForReady: Boolean = true) {
        this.cacheableResources = cacheableResources
        this.maxDiscUsage = maxDiscUsage
        loadCache(waitForReady)
    }

    /**
     * Empties both in-memory levels and deletes every file in the cache folder, lowering
     * currentDiscUsage for each one.
     */
    @JvmStatic
    fun fullClearRAMAndDisc() {
        webResourceCache.clear()
        dataResourceCache.evictAll()
        clearDiscResources()
    }

    @JvmStatic
    fun clearCache() {
        // Only PrivateRAMOnly entries are dropped. They are collected first so the map is not
        // changed while it is being iterated. Disc files stay in place.
        if (enabledAndReady.get()) {
            var resourcesToRemove: MutableMap<String, WebResourceConfig> = mutableMapOf()
            webResourceCache.entries.forEach()
            {
                if (it.value.cacheType == CacheType.PrivateRAMOnly) {
                    resourcesToRemove[it.key] = it.value
                }
            }

            resourcesToRemove.entries.forEach {
                val resource = webResourceCache.remove(it.key)
                if (resource?.guid != null) {
                    dataResourceCache.remove(resource.guid)
                }
            }
        }
    }

    @JvmStatic
    fun clearRAMResources() {
        webResourceCache.clear()
        dataResourceCache.evictAll()
    }

    @JvmStatic
    fun clearDiscResources() {
       getCacheFolder()?.listFiles()?.forEach { file ->
            removeFileFromDiscCache(file)
        }
    }

    @JvmStatic
    fun getResourceFromDeepCache(request: WebResourceRequest?, includeRemotePull: Boolean = false): WebResourceResponse? {
        if (enabledAndReady.get()) {
            return processRequest(request, includeRemotePull)
        } else {
            return null
        }
    }

    /**
     * Site prefixes are matched case-insensitively. The request is cacheable as soon as any
     * resource rule matches.
     */
    @Synchronized
    private fun isCacheableRequest(request: WebResourceRequest): Boolean {
        if (!doNotAttemptToLoad.contains(request.url.toString()) &&
            cacheableSiteUrls.any { siteUrl -> request.url.toString().startsWith(siteUrl, true) }) {
            cacheableResources.forEach { cachableUrl ->
                if (cachableUrl.matchesRequest(request)) {
                    return true
                }
            }
        }
        return false
    }

    private fun processRequest(request: WebResourceRequest?, includeRemotePull: Boolean = false): WebResourceResponse? {
        if (request != null && isCacheableRequest(request)) {
            var response: WebResourceResponse? = getCachedResponse(request)

            if (response == null) {
                if (includeRemotePull) {
                    // This call returns null at once. The callback runs on the loader's worker
                    // thread, so the resource is only served to a later request.
                    WebResourceLoader.loadResourceAsync(request) {
                        if (it != null) {
                            tryCacheResource(it)
                        }
                    }
                } else {
                    // After a synchronous fetch the response is rebuilt through getCachedResponse,
                    // so the type and expiry rules still apply. A NoCache result therefore yields
                    // null.
                    WebResourceLoader.loadResource(request)?.let {
                        tryCacheResource(it)
                        response = getCachedResponse(request)
                    }
                }
            }

            if (response != null) {
                return response
            }
        }
        return null
    }

    /**
     * NoCache resources are still stored in the map, which makes getCachedResponse return null for
     * them. Adding them to doNotAttemptToLoad stops isCacheableRequest from fetching them again.
     * Every body goes into the LRU, but only FullCache resources go to disc.
     */
    @Synchronized
    private fun tryCacheResource(resource: WebResource) {
        if (resource.config.cacheType == CacheType.NoCache) {
            doNotAttemptToLoad.add(resource.config.forRequestUrl)
        }
        webResourceCache[resource.config.forRequestUrl] = resource.config

        dataResourceCache.put(resource.config.guid, resource.bodyString)

        if (resource.config.cacheType == CacheType.FullCache) {
            cacheToDisc(resource)
        }
    }

    private fun loadCache(waitForReady: Boolean) {
        setEnabled(false)
    }

    /**
     * The length is read before deleting because a deleted file reports length 0.
     */
    private fun removeFileFromDiscCache(file: File) {
        currentDiscUsage -= file.length()
        file.delete()
    }

    private fun updateDiscCacheSize(files: List<File>) {
        files.forEach {
            currentDiscUsage += it.length()
        }
    }

    private fun calculateCacheDiscSize(): Long {
        return getCacheFolder()?.let { folder ->
                folder.listFiles()?.let { files ->
                    var size = 0L
                    files.forEach {
                        size += it.length()
                    }
                    size
                }
            } ?: 0
    }

    /**
     * The size check uses an estimate of two bytes per char. For example, a 10000-char body is
     * estimated at 20000 bytes and is written only if currentDiscUsage + 20000 < maxDiscUsage.
     */
    private fun cacheToDisc(resource: WebResource) {
        getCacheFolder()?.let { folder ->
            val expectedFilesSize: Long = resource.bodyString.length * 2L
            if ((currentDiscUsage + expectedFilesSize) < maxDiscUsage) {
                val configFile = File(folder, resource.config.guid + ".config")
                val dataFile = File(folder, resource.config.guid + ".data")
                val cacheFiles = arrayOf(configFile, dataFile)
                try {
                    configFile.writeText(resource.config.jsonString)
                    dataFile.writeText(resource.bodyString)
                } catch (ex: Exception) {
                    // Clean up the half written files.
                    configFile.delete()
                    dataFile.delete()
                    // Leaves without adding to currentDiscUsage, because the partly written files
                    // were deleted.
                    return@let
                }
                // Adds the real sizes of both files, config included. If that pushes usage past
                // the budget, both files are removed again.
                updateDiscCacheSize(cacheFiles.toList())
                if (currentDiscUsage > maxDiscUsage) {
                    cacheFiles.forEach {
                        removeFileFromDiscCache(it)
                    }
                }
            }
        }
    }

    @Synchronized
    private fun getCachedResponse(request: WebResourceRequest): WebResourceResponse? {
        // NoCache entries are never served. PrivateRAMOnly entries are served unless an expiration
        // is set and has passed. FullCache entries need an expiration that is set and still in the
        // future.
        webResourceCache[request.url.toString()]?.let { config ->
            when (config.cacheType) {
                CacheType.NoCache -> return null
                CacheType.PrivateRAMOnly -> {
                    if (config.cacheExpiration != null && DateUtil.isDateInPast(config.cacheExpiration!!))
                        return null
                }
                CacheType.FullCache -> {
                    if (config.cacheExpiration == null || DateUtil.isDateInPast(config.cacheExpiration!!))
                        return null
                }
            }

            // Check for item in RAM.
            val resourceMemoryCache = dataResourceCache.get(config.guid)
            // A blank body counts as a miss, and the lookup falls through to disc.
            if (!resourceMemoryCache.isNullOrBlank()) {
                return config.getResponse(resourceMemoryCache)
            }

            // Load the cached resource from disc.
            val dataFile = File(getCacheFolder(), config.guid + ".data")

            if (dataFile.exists()) {
                val dataString = dataFile.readText()
                if (!dataString.isNullOrBlank()) {
                    // A body read from disc is put back into the LRU so the next lookup is served
                    // from memory.
                    dataResourceCache.put(config.guid, dataString)

                    return config.getResponse(dataString)
                }
            }
        }
        return null
    }

    /**
     * Returns null when there is no app context. Each call runs mkdirs so the folder exists before
     * it is used.
     */
    private fun getCacheFolder(): File? {
        return applicationApi?.appContext?.let {
            val cacheFolder = File(FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(it), "WebCache")
            cacheFolder.mkdirs()
            cacheFolder
        }
    }

}
