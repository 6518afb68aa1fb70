/*
 * Downloads a file over HTTP to a local path with conditional requests, and fetches a decryption
 * key from an endpoint that uses a JWT. Each blocking OkHttp call is wrapped in an RxJava Maybe or
 * Single and runs on the subscribing thread when subscribed. Both calls build a per-request client
 * from one lazily created base client by adding one interceptor: either ETagInterceptor, which
 * sends the caller's etag, or the supplied JwtTokenInterceptor. Responses are closed through
 * tryClose in finally blocks, whichever way the emitter ends.
 */
package com.dorvofen.mapping.manager.internal.io

import android.util.Log
import androidx.annotation.VisibleForTesting
import com.dorvofen.mapping.manager.auth.JwtTokenInterceptor
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.security.InvalidKeyException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class VersionCheckDownloaderImpl : VersionCheckDownloader {

    companion object {
        @JvmField
        val TAG: String = VersionCheckDownloaderImpl::class.java.simpleName
    }

    /**
     * Created on first use; the clients derived with newBuilder share its connection pool and
     * dispatcher.
     */
    private val okHttpClient by lazy { OkHttpClient() }

    /**
     * Supplies the folder File and the output sink for download; setIOHelper replaces it.
     */
    private var ioHelper: IOHelper = IOHelper()

    /**
     * Cuts at the last separator, so "maps/x/b.bin" gives "maps/x", and a bare "b.bin" gives "".
     */
    private fun getDestinationDir(path: String): String {
        val index = path.lastIndexOf(File.separator)
        return if (index != -1) path.substring(0, index) else ""
    }

    /**
     * A new client is built for each call, so one download's etag never leaks into another
     * request.
     */
    private fun getHttpClientETagInterceptor(eTag: String): OkHttpClient {
        return okHttpClient.newBuilder()
            .addInterceptor(ETagInterceptor(eTag))
            .build()
    }

    private fun getHttpClientJwtInterceptor(jwtAuthInterceptor: JwtTokenInterceptor): OkHttpClient {
        return okHttpClient.newBuilder()
            .addInterceptor(jwtAuthInterceptor)
            .build()
    }

    /**
     * Emits the server ETag after writing a 200 body, completes empty on 304, and errors on any
     * other code or failure.
     */
    override fun download(sourceUrl: String, destinationPath: String, etag: String): Maybe<String> {
        val request = Request.Builder()
            .get()
            .url(sourceUrl)
            .build()

        return Maybe.create { emitter ->
            var response: Response? = null
            try {
                // A network failure thrown here skips the folder step and reaches the outer catch
                // as onError.
                response = getHttpClientETagInterceptor(etag)
                    .newCall(request)
                    .execute()
                val responseCode = response.code
                Log.d(TAG, "Building download response code: $responseCode")
                // The folder is prepared before the code is checked, so it is created even for 304
                // and error responses.
                val destinationFolder = ioHelper.getFile(getDestinationDir(destinationPath))
                // mkdirs runs only when the folder is missing, so an existing folder never counts
                // as a failure.
                val success = destinationFolder.exists() || destinationFolder.mkdirs()
                if (!success) {
                    Log.e(TAG, "Error creating download folder. Aborting download")
                    emitter.onError(IOException("Error creating download folder. Aborting download"))
                    return@create
                }
                if (success) {
                    when (responseCode) {
                        304 -> {
                            Log.d(TAG, "Building already cached")
                            emitter.onComplete()
                        }
                        200 -> {
                            try {
                                // A response without an ETag header emits "", and ETagInterceptor
                                // sends no If-None-Match when that value is passed back later.
                                val serverEtag = response.header("ETag") ?: ""
                                val sink = ioHelper.getBufferedSink(destinationPath)
                                try {
                                    // A null body writes nothing, yet onSuccess still runs with
                                    // the etag.
                                    response.body?.source()?.let { sink.writeAll(it) }
                                } finally {
                                    // The sink is closed before success is emitted, so the file is
                                    // fully flushed when subscribers react.
                                    sink.close()
                                }
                                return@create emitter.onSuccess(serverEtag)
                            } catch (e: Exception) {
                                emitter.onError(e)
                            } finally {
                                // The response is closed here and again in the outer finally;
                                // tryClose logs and swallows an exception from either close.
                                tryClose(response)
                            }
                        }
                        else -> {
                            // Any code other than 200 or 304, such as 404 or 500, becomes an
                            // IOException that carries the code.
                            val error = "Building download failed. Response code: $responseCode"
                            Log.e(TAG, error)
                            emitter.onError(IOException(error))
                            return@create
                        }
                    }
                } else {
                    val error = "Building download folder does not exist and could not be created: ${destinationFolder.path}"
                    Log.d(TAG, error)
                    emitter.onError(IOException("Bundle folder creation error"))
                    return@create
                }
            } catch (e: Exception) {
                emitter.onError(e)
            } finally {
                // Runs on every path once a response exists, including the early returns inside
                // the when.
                response?.let(object: (Response) -> Unit {
                    override fun invoke(response: Response) {
                        tryClose(response)
                    }
                })
            }
        }
    }

    /**
     * Emits the non-blank bundleSecretKey from a 200 JSON body; a missing or blank key, a 401 or
     * any other code ends in an error.
     */
    override fun getDecryptionKey(url: String, jwtAuthInterceptor: JwtTokenInterceptor): Single<String> {
        val request = Request.Builder()
            .get()
            .url(url)
            .build()

        return Single.create { emitter ->
            var response: Response? = null
            try {
                response = getHttpClientJwtInterceptor(jwtAuthInterceptor)
                    .newCall(request)
                    .execute()

                when (response.code) {
                    200 -> {
                        Log.d(TAG, "Key request success")
                        try {
                            // Created once and shared by the null-body case and the blank-key
                            // case.
                            val invalidKeyException = InvalidKeyException("Invalid decryption key")
                            val responseString = response.body?.string()
                            if (responseString == null) {
                                emitter.onError(invalidKeyException)
                            } else {
                                val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
                                val jsonAdapter = moshi.adapter<DecryptionKeyResponse>(DecryptionKeyResponse::class.java)
                                val decryptionKeyResponse = jsonAdapter.fromJson(responseString)
                                // A null parse result becomes "", so the blank check rejects it,
                                // together with keys such as "" or "   ".
                                val decryptionKey = decryptionKeyResponse?.bundleSecretKey ?: ""
                                if (decryptionKey.isBlank()) {
                                    emitter.onError(invalidKeyException)
                                } else {
                                    emitter.onSuccess(decryptionKey)
                                }
                            }
                        } catch (e: Throwable) {
                            Log.e(TAG, "Failed to parse decryption key response.")
                            emitter.onError(e)
                        }
                    }
                    // Maps to SecurityException so callers can tell an auth failure from an
                    // IOException for other codes.
                    401 -> {
                        Log.d(TAG, "Unauthorized request to decryption key endpoint")
                        emitter.onError(SecurityException("Unauthorized request"))
                    }
                    else -> {
                        val error = "Decryption key request failed. Response code: ${response.code}"
                        Log.e(TAG, "Failed to get decryption key. Response code: ${response.code}")
                        emitter.onError(IOException(error))
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Decryption key request failed: ${e.message}")
                emitter.onError(e)
            } finally {
                response?.let(object: (Response) -> Unit {
                    override fun invoke(response: Response) {
                        tryClose(response)
                    }
                })
            }
        }
    }

    @VisibleForTesting
    internal fun setIOHelper(ioHelper: IOHelper) {
        this.ioHelper = ioHelper
    }

    @VisibleForTesting
    internal fun tryClose(response: Response) {
        try {
            response.close()
        } catch (e: Exception) {
            Log.w(TAG, "Error during tryClose: ${e.message}")
        }
    }

    /**
     * Sends If-None-Match only for a non-empty eTag; a matching server copy then answers 304,
     * which download treats as already cached.
     */
    class ETagInterceptor(val eTag: String) : Interceptor {
        companion object {
            const val HEADER = "If-None-Match"
        }

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val requestBuilder = chain.request().newBuilder()
            if (eTag.isNotEmpty()) {
                requestBuilder.addHeader(HEADER, eTag)
            }

            return chain.proceed(requestBuilder.build())
        }
    }

    /**
     * Logs each request's URL, connection and headers, then the response code, headers and elapsed
     * time.
     */
    class LogInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val t1 = System.nanoTime()
            Log.v(TAG, String.format("Network request %s on %s%n%s",
                    request.url, chain.connection(), request.headers))

            val response = chain.proceed(request)

            val t2 = System.nanoTime()
            // Elapsed nanoseconds are divided by 1e6, so 12,345,678 ns logs as "12.3ms"; Locale.US
            // keeps the decimal point fixed.
            Log.v(TAG, String.format(Locale.US, "Network response for %s in %.1fms%n%s\n%s",
                    response.request.url, (t2 - t1) / 1e6, response.code, response.headers))

            return response
        }
    }

    /**
     * Read by Moshi's reflective Kotlin adapter; bundleSecretKey is non-null, so a JSON body
     * without it throws and takes the error path at the Throwable catch.
     */
    data class DecryptionKeyResponse(val bundleSecretKey: String)
}
