/*
 * Downloads a URL to a path as an RxJava Completable. Each subscription runs a blocking OkHttp
 * GET, writes the body through the sink from IOHelper, and then signals complete or error. A
 * non-success status or a write failure becomes onError, and a failed write deletes the file
 * first.
 */
package com.dorvofen.mapping.manager.internal.io

import android.util.Log

import androidx.annotation.VisibleForTesting

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class NetworkDownloader : Downloader {
    companion object {
        @JvmField
        protected val TAG = NetworkDownloader::class.java.simpleName
    }

    private val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

    private var ioHelper: IOHelper = IOHelper()

    @VisibleForTesting
    internal fun setIOHelper(ioHelper: IOHelper) {
        this.ioHelper = ioHelper
    }

    /**
     * The request is built once, but the call runs only on subscribe, on the subscribing thread,
     * and it runs again for every new subscription.
     */
    override fun download(sourceUrl: String, destinationPath: String): Completable {
        val request = Request.Builder()
            .get()
            .url(sourceUrl)
            .build()

        val onSubscribe = CompletableOnSubscribe { emitter: CompletableEmitter ->
            var response: Response? = null
            try {
                response = okHttpClient.newCall(request).execute()
                if (!response.isSuccessful) throw IOException("Unexpected HTTP status ${response.code}")

                val sink = ioHelper.getBufferedSink(destinationPath)
                try {
                    // A null body writes nothing, yet the download still completes and leaves an
                    // empty file.
                    sink.use { s -> response.body?.source()?.let { s.writeAll(it) } }
                } catch (e: Exception) {
                    // A partial file would later be taken as a cached copy.
                    ioHelper.getFile(destinationPath).delete()
                    throw e
                }
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            } finally {
                // This runs after onComplete or onError, so a close failure is only logged and
                // never replaces the result.
                response?.let { tryClose(it) }
            }
        }

        return Completable.create(onSubscribe)
    }

    @VisibleForTesting
    internal fun tryClose(response: Response) {
        try {
            response.close()
        } catch (e: Exception) {
            Log.w(TAG, "Error during tryClose: ${e.message} ")
        }
    }
}
