/*
 * Downloads a brand's library.svg symbol sheet from baseImageDirectory and rasterizes single
 * symbols to bitmaps on request. Construction starts the download; while it runs, getImageForKey
 * requests wait in waitingListeners and are replayed once loadedStatus becomes SUCCESS or FAILURE,
 * all under loadStatusLock. Rasterizing runs one key at a time on a single-thread executor fed by
 * svgExecutorQueue. Results go into a process-wide LruCache keyed by sheet url plus symbol key,
 * and listeners are called on the main thread. getImageForKeyFromLocal only reads that cache, so
 * it returns a bitmap only after a request or precacheImages has rendered the key.
 */
package com.brivitra.patientengagement.core.session.theme

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache
import androidx.compose.runtime.internal.StabilityInferred
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.svg.URLSVGFileWebServiceAPI
import com.brivitra.patientengagement.svgrasterizer.SVGFile
import com.brivitra.patientengagement.svgrasterizer.SVGRasterizerResponse
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
internal class ThemeImageLoader(private val baseImageDirectory: String, private val useSvgs:Boolean) {
    /**
     * Moves from UNKNOWN to LOADING and then to SUCCESS or FAILURE; always read and written under
     * loadStatusLock.
     */
    private var loadedStatus = ImageLoadStatus.UNKNOWN
    private var svgFile : SVGFile? = null
    /**
     * Requests made while the sheet is LOADING; they are replayed and cleared when the download
     * ends either way.
     */
    private val waitingListeners = ArrayList<Pair<String, ImageLoader.ILoadingListener?>>()

    private val svgExecutor = Executors.newFixedThreadPool(1)
    private val svgExecutorQueue = ArrayList<Pair<String, ImageLoader.ILoadingListener?>>()
    /**
     * True while a worker task drains svgExecutorQueue. It is guarded by the queue's own lock, so
     * only one drain task is submitted at a time.
     */
    private var svgExecutorRunning = false

    /**
     * A separate thread for the diagnostic path, so its requests don't wait behind the regular
     * queue; it is created only on first use.
     */
    private val svgDebugExecutor:ExecutorService by lazy {
        Executors.newFixedThreadPool(1)
    }

    private val loadStatusLock = Object()

    init {
        if(useSvgs){
            loadImageLibrarySVGFile()
        } else {
            // Without SVGs every getImageForKey call fails at once.
            loadedStatus = ImageLoadStatus.FAILURE
        }
    }
    internal fun getAppContext() = (getApplicationApi()?.appContext)

    private fun handleLoadListener(key:String, listener: ImageLoader.ILoadingListener?){
        // The local copy gives the worker lambda a non-null file even if the property changes
        // later.
        val svgFile = svgFile
        if(svgFile != null){
            var shouldStart = false
            synchronized(svgExecutorQueue){
                svgExecutorQueue.add(Pair(key, listener))
                // Only the caller that flips the flag submits a worker; the others just append to
                // the queue that the running worker will reach.
                if(!svgExecutorRunning){
                    svgExecutorRunning = true
                    shouldStart = true
                }
            }
            if(shouldStart){
                svgExecutor.execute{
                    while(true) {
                        var data: Pair<String, ImageLoader.ILoadingListener?>? = null
                        synchronized(svgExecutorQueue) {
                            if(svgExecutorQueue.isNotEmpty()){
                                data = svgExecutorQueue.removeAt(0)
                            } else {
                                // This is cleared under the same lock that producers check, so an
                                // item added after this point starts a new worker instead of being
                                // left in the queue.
                                svgExecutorRunning = false
                            }
                        }
                        val dataValue = data ?: break

                        val imageResponse = svgFile.getBitmapForKey(dataValue.first)
                        // This runs for null bitmaps too, where it removes any older entry for the
                        // key.
                        cacheSVGImage(this.svgFile, dataValue.first, imageResponse.bitmap)
                        // Decoding stays on the executor thread; listener callbacks are posted to
                        // the main thread.
                        CoroutineScope(Dispatchers.Main).launch{
                            if(imageResponse.bitmap == null || imageResponse.errors.isNotEmpty()){
                                dataValue.second?.onFailure()
                            } else {
                                getAppContext()?.let { context ->
                                    dataValue.second?.onSuccess(BitmapDrawable(context.resources, imageResponse.bitmap))
                                }
                            }
                        }
                    }
                }
            }
        } else {
            listener?.onFailure()
        }
    }

    private fun loadImageLibrarySVGFile(){
        synchronized(loadStatusLock) {
            loadedStatus = ImageLoadStatus.LOADING
        }
        // No separator is inserted, so "brand/images/" becomes "brand/images/library.svg" only if
        // the directory keeps its trailing slash.
        val fullPath = baseImageDirectory + "library.svg"
        URLSVGFileWebServiceAPI.getApi()?.getSVGFile(fullPath)?.setCompleteListener {
            // The url becomes the prefix of every cache key, so cached bitmaps are shared only
            // between loaders that fetched the same path.
            it.url = fullPath
            synchronized(loadStatusLock) {
                loadedStatus = ImageLoadStatus.SUCCESS
                this.svgFile = it

                //When it was loading up we queued up the images to decode, we should process those now!
                waitingListeners.forEach {
                    handleLoadListener(it.first, it.second)
                }
                waitingListeners.clear()
            }
        }?.setErrorListener {
            synchronized(loadStatusLock) {
                loadedStatus = ImageLoadStatus.FAILURE

                //Tell all waiting listeners that we have failed to load at this point!
                waitingListeners.forEach {
                    // svgFile was never set on this path, so handleLoadListener reports onFailure
                    // to each waiting listener.
                    handleLoadListener(it.first, it.second)
                }
                waitingListeners.clear()
            }
        }?.run() ?: synchronized(loadStatusLock) {
            loadedStatus = ImageLoadStatus.FAILURE
        }
    }

    /**
     * Returns a new list, which is empty unless the sheet has loaded.
     */
    val allKeys:List<String>
        get(){
            val list = ArrayList<String>()
            synchronized(loadStatusLock) {
                if (loadedStatus == ImageLoadStatus.SUCCESS) {
                    list.addAll(svgFile?.symbolDefinitions?.keys ?: emptyList())
                }
            }
            return list
        }
    fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener){
        //Check for a valid key!
        key ?: run {
            listener.onFailure()
            return
        }
        synchronized(loadStatusLock) {
            when (loadedStatus) {
                ImageLoadStatus.SUCCESS -> handleLoadListener(key, listener)
                ImageLoadStatus.UNKNOWN, ImageLoadStatus.FAILURE -> listener.onFailure()
                else -> waitingListeners.add(Pair(key, listener))
            }
        }
    }

    /**
     * This never rasterizes. It returns null before the sheet loads, because there is no url for
     * the cache key, and also when the key hasn't been rendered or was evicted.
     */
    fun getImageForKeyFromLocal(key: String?):Bitmap?{
        key ?: return null
        return getCachedSVGImage(svgFile, key)
    }

    /**
     * A diagnostic path that passes the rasterizer's errors to the listener; its bitmaps are not
     * cached.
     */
    fun getImageForKeyFromLocalWithError(key:String?, listener: (SVGRasterizerResponse)->Unit){
        key ?: run { listener(SVGRasterizerResponse(null, null,  listOf("Invalid Key"))) ; return}
        synchronized(loadStatusLock){
            if(loadedStatus == ImageLoadStatus.SUCCESS){
                svgDebugExecutor.execute{
                    val symbolSVGObject = svgFile?.getBitmapForKey(key)
                    CoroutineScope(Dispatchers.Main).launch{
                        if(symbolSVGObject == null){
                            listener(SVGRasterizerResponse(key, null, listOf("Invalid SVG File")))
                        } else {
                            listener(symbolSVGObject)
                        }
                    }
                }
                return
            }
        }
        // Reached for LOADING, UNKNOWN and FAILURE alike, since this path doesn't queue requests.
        listener(SVGRasterizerResponse(key, null, listOf("SVGS not loaded")))
    }


    /**
     * True when both settings equal the ones this loader was built with.
     */
    fun matchOld(baseImageDirectory: String, svgEnabled: Boolean): Boolean{
        return this.baseImageDirectory == baseImageDirectory && this.useSvgs == svgEnabled
    }

    /**
     * Warms the cache with every symbol whose key contains "menu" in any case, such as "MenuIcon".
     * The null listeners mean results only land in svgCache. It does nothing before SUCCESS or
     * without an app context.
     */
    fun precacheImages() {
        val readyForPreCaching = synchronized(loadStatusLock){
            this.loadedStatus == ImageLoadStatus.SUCCESS && svgFile != null
        }

        if(readyForPreCaching){
            if(getAppContext() == null){
                return
            }
            svgFile?.symbolDefinitions?.keys?.forEach{
                if(it.lowercase().contains("menu")){
                    handleLoadListener(it, null)
                }
            }
        }
    }

    companion object {

        /**
         * Shared by all instances, so bitmaps outlive a replaced loader.
         */
        private val svgCache: LruCache<String, Bitmap>;

        init {
            val maxMemoryInKilobytes = (Runtime.getRuntime().maxMemory() / 1024).toInt()
            // For example, a 256 MB max heap is 262144 KB, which gives a 32768 KB cache.
            val imageCacheSizeInKilobytes = maxMemoryInKilobytes / 8 // use 1/8th of the available memory

            svgCache = object : LruCache<String, Bitmap>(imageCacheSizeInKilobytes) {
                override fun sizeOf(key: String, bitmap: Bitmap?): Int {
                    // Sizes are counted in KB rounded up, so a 100x100 ARGB_8888 bitmap of 40000
                    // bytes counts as 40.
                    val bitmapSizeInKilobytes = ceil((bitmap?.byteCount ?: 0) / 1024f).toInt()
                    return bitmapSizeInKilobytes
                }
            }
        }

        private fun getCacheKeyForKey(svgFile: SVGFile?, key: String): String? {
            val url = svgFile?.url ?: run { return null }
            // For example, "brand/images/library.svg#menu_home".
            return url + "#$key"
        }

        private fun cacheSVGImage(svgFile: SVGFile?, key:String, bitmap: Bitmap?){
            val cacheKey = getCacheKeyForKey(svgFile, key) ?: return
            if(bitmap == null){
                svgCache.remove(cacheKey)
            } else {
                svgCache.put(cacheKey, bitmap)
            }
        }

        private fun getCachedSVGImage(svgFile: SVGFile?,  key: String): Bitmap?{
            val cacheKey =  getCacheKeyForKey(svgFile, key) ?: return null
            val cachedBitmap = svgCache.get(cacheKey)
            return cachedBitmap
        }
    }
}
