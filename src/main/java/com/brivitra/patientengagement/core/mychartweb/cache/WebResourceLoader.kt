/*
 * Fetches web resources over HTTP with the shared OkHttp client, either right away on the calling
 * thread through loadResource or through a queue. loadResourceAsync stores the request and its
 * callback in a shared map, records the time, and starts one background worker if the loading flag
 * is clear. The worker takes entries from the map one at a time. Before each load it waits until
 * 2000 ms have passed since the latest enqueue, then loads the resource, invokes the callback and
 * removes the entry. Once the map is empty it posts a task to the main looper that clears the
 * flag.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton
import com.brivitra.patientengagement.core.utilities.DateUtil
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import okhttp3.Request

class WebResourceLoader {

    companion object {

        /**
         * Keyed by request, so enqueuing an equal request again replaces the earlier callback
         * instead of adding a second load.
         */
        private val loadAsyncQueue: MutableMap<WebResourceRequest, (WebResource?) -> Unit> = mutableMapOf()
        private var lastAsyncRequest: Date = Date()
        private val isLoadingAsyncResources: LockBoolean = LockBoolean(false)
        private const val ASYNC_RESOURCE_WAIT_TIME_MILLIS: Int = 2000

        /**
         * True only when more than 2000 ms have passed since the last enqueue. For example, an
         * enqueue at t=0 allows loading from t=2001 ms.
         */
        private fun canLoadAsyncResources(): Boolean {
            synchronized(lastAsyncRequest) {
                return (Date().time - lastAsyncRequest.time) > ASYNC_RESOURCE_WAIT_TIME_MILLIS
            }
        }

        private fun startLoadingQueue() {
            val executor: Executor = Executors.newSingleThreadExecutor()
            val handler: Handler = Handler(Looper.getMainLooper())
            executor.execute {
                var keepLoading: Boolean = true

                while (keepLoading) {
                    val nextRequest = synchronized(loadAsyncQueue) {
                        loadAsyncQueue.keys.firstOrNull()
                    }

                    if (nextRequest != null) {
                        // Polls every 100 ms. Each new enqueue resets lastAsyncRequest, so a
                        // steady burst of requests keeps postponing the next load.
                        while (!canLoadAsyncResources()) {
                            Thread.sleep(100)
                        }

                        val loadedWebResource = loadResource(nextRequest)

                        synchronized(loadAsyncQueue) {
                            // The callback runs on the worker thread while the map lock is held,
                            // so enqueuers block until it returns.
                            loadAsyncQueue[nextRequest]?.invoke(loadedWebResource)
                            loadAsyncQueue.remove(nextRequest)
                        }
                    } else {
                        keepLoading = false
                    }
                }
                // Until this posted block runs on the main thread, loadResourceAsync sees the flag
                // still set and does not start another worker.
                handler.post {
                    synchronized(isLoadingAsyncResources) {
                        isLoadingAsyncResources.lock = false
                    }
                }
            }
        }

        /**
         * Copies the URL and every request header onto an OkHttp request and executes it on the
         * calling thread. Returns null when there is no body, when the body has no content type,
         * or when an Exception or OutOfMemoryError is thrown. Otherwise it reads the whole body
         * into a String.
         */
        fun loadResource(request: WebResourceRequest): WebResource? {
            val httpClient = OkHttpClientSingleton.getClient()

            val clientRequest = Request.Builder()
                .url(request.url.toString())
            request.requestHeaders.forEach {
                clientRequest.addHeader(it.key, it.value)
            }

            try {
                val clientResponse = httpClient.newCall(clientRequest.build()).execute()
                val responseBody = clientResponse.body ?: return null
                val contentType = responseBody.contentType()?.toString()

                if (contentType != null) {
                    val objectHeaders: MutableMap<String, String?> = mutableMapOf()
                    clientResponse.headers.forEach {
                        objectHeaders[it.first] = it.second
                    }

                    val cal = Calendar.getInstance()
                    cal.time = Date()

                    // The encoding is fixed at utf-8 whatever the response declares. The random
                    // guid becomes the key the cache uses for the body in memory and for its files
                    // on disc.
                    val config = WebResourceConfig(
                        forRequestUrl = request.url.toString(),
                        mimeType = contentType,
                        encoding = "utf-8",
                        code = clientResponse.code,
                        message = clientResponse.message,
                        headers = objectHeaders,
                        guid = UUID.randomUUID().toString(),
                        loadedResourceISO = DateUtil.getServerDateFormatFromDateTimeWithTimeZone(cal.time)
                    )

                    return WebResource(
                        config,
                        responseBody.string()
                    )
                }
            } catch (ex: Exception) {

            } catch (ex: OutOfMemoryError) {

            }

            return null
        }

        fun loadResourceAsync(request: WebResourceRequest, onLoadedResource: (WebResource?) -> Unit) {
            synchronized(loadAsyncQueue) {
                loadAsyncQueue[request] = onLoadedResource
            }
            synchronized(lastAsyncRequest) {
                lastAsyncRequest = Date()
            }
            synchronized(isLoadingAsyncResources) {
                if (!isLoadingAsyncResources.lock) {
                    isLoadingAsyncResources.lock = true
                    startLoadingQueue()
                }
            }
        }
    }
}
