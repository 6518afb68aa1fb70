package com.brivitra.patientengagement.core.webview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import java.io.File
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A lifecycle-aware class that handles downloads for a corresponding [WebView]. The code in this
 * class assumes the webview is used with a [DownloadListener].
 *
 * @param webView The [WebView] handling the downloads
 * @param context The [Context] used for various purposes
 * @param lifecycleOwner The lifecycle owner used to observe this and launch coroutines
 * @param activityResultCaller The [ActivityResultCaller] used to request permissions
 * @param onDownloadComplete A callback invoked when a download is finished (successful or not). Note this callback is not
 * guaranteed to be on the main thread
 * @param downloadDirectory The directory files will be downloaded to. If null, it defaults to
 * [FileUtil.FileType.MYCHART_INTERNAL_CACHE]
 */
class CoreWebViewDownloadManager(
    internal val webView: WebView,
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val activityResultCaller: ActivityResultCaller,
    private val onDownloadComplete: (Result<DownloadResult>) -> Unit,
    downloadDirectory: Uri? = null
) : DownloadListener, DefaultLifecycleObserver {
    /**
     * The directory files will be downloaded to. If null, it defaults to
     * [FileUtil.FileType.MYCHART_INTERNAL_CACHE]
     */
    val downloadDirectory: File = downloadDirectory?.toFile() ?: FileUtil.getDirectory(
        context,
        FileUtil.FileType.MYCHART_INTERNAL_CACHE
    ).resolve("DownloadManager+" + UUID.randomUUID() + "/")
    /**
     * Created during construction so the activity result launcher is registered before the owner
     * starts, as registerForActivityResult requires.
     */
    private val storagePermissionManager = StoragePermissionManager()
    /**
     * Only the self-created directory is deleted on destroy; a caller-supplied directory is left
     * in place.
     */
    private val deleteDirectoryOnDestroy = downloadDirectory == null
    /**
     * Keyed by the download key handed to the JavaScript; each entry waits for exactly one of the
     * two JavaScript callbacks, which run on a WebView background thread rather than the main
     * thread.
     */
    internal val blobConversionContinuations: MutableMap<String, Continuation<String>> =
        mutableMapOf()

    init {
        // Registers for onDestroy so the self-created download directory is removed with the
        // owner.
        lifecycleOwner.lifecycle.addObserver(this)
        // Exposes this object to page JavaScript under the name the generated blob script calls;
        // only methods marked with JavascriptInterface are reachable from the page.
        @SuppressLint("JavascriptInterface")
        webView.addJavascriptInterface(this, "CoreWebViewDownloadManager")
    }

    /**
     * Creates a new directory where files can be downloaded to
     * @return The created directory
     */
    private fun createTemporaryDownloadDirectory(): File =
        downloadDirectory.resolve(UUID.randomUUID().toString()).also { it.mkdirs() }

    /**
     * Checks permissions necessary to download and displays a request if necessary
     */
    private suspend fun checkPermissions(): Boolean {
        return storagePermissionManager.isStoragePermissionGranted().await()
    }

    /**
     * Downloads a file from an HTTP or HTTPS URI
     * @param uri The URI to download
     * @param userAgent The user agent
     * @param mimetype The file's mimetype
     * @param file The [File] containing the where the file should be downloaded to and it's preferred
     * file name
     * @return A [Result] with [Uri] containing the download uri
     */
    internal suspend fun download(
        uri: Uri,
        userAgent: String?,
        mimetype: String?,
        file: File
    ): Result<Uri> = withContext(
        Dispatchers.IO,
        CoreWebViewDownloadManagerHttpDownloadBlock(
            uri,
            file,
            this@CoreWebViewDownloadManager,
            userAgent,
            mimetype
        )
    )

    /**
     * Download a file from a blob URI
     * @param destinationFile The [File] where the file will be downloaded to
     * @param blobUri The blob URI
     * @return A [Result] with [Uri] containing the download uri
     */
    private suspend fun downloadFromBlob(destinationFile: File, blobUri: Uri): Result<Uri> {
        // Runs on Main because WebView calls must happen on the UI thread.
        return withContext(
            Dispatchers.Main,
            CoreWebViewDownloadManagerBlobDownloadBlock(
                destinationFile,
                this@CoreWebViewDownloadManager,
                blobUri
            )
        )
    }

    /**
     * JavaScript callback called when receiving data from a blob
     */
    @JavascriptInterface
    fun onReceiveBase64DataURL(downloadKey: String, base64DataURL: String) {
        // The prefix will be something similar 'data:application/pdf;base64,JVBERi0xL...'
        val dataPrefix = "base64,"

        // Only the text after the first "base64," is kept, e.g. "data:application/pdf;base64,JVBE"
        // gives "JVBE". With no such marker the whole string is passed through unchanged.
        val dataPrefixIndex = base64DataURL.indexOf(dataPrefix)

        val base64Data = if (dataPrefixIndex != -1) {
            base64DataURL.substring(dataPrefixIndex + dataPrefix.length)
        } else {
            base64DataURL
        }

        // remove() makes each key resume at most once; a second or unknown callback finds nothing
        // and is ignored, avoiding an IllegalStateException from resuming a continuation twice.
        blobConversionContinuations.remove(downloadKey)?.resume(base64Data)
    }

    /**
     * JavaScript callback called when an error occurs when receiving data from a blob
     */
    @JavascriptInterface
    fun onFailedToConvertBlobURLToBase64(downloadKey: String, error: String) {
        // The error text is the JSON built by the script from the error's own property
        // descriptors, so it is passed on as the message without parsing.
        blobConversionContinuations.remove(downloadKey)
            ?.resumeWithException(JavaScriptException(error))
    }

    /**
     * Generates the JavaScript code that will convert a blob URI to a base64 string given the
     * key name and the blob URI
     * @param blobUri The blob URI
     * @param downloadKey The name of the key to use for the blob
     * @return a [String] containing the JavaScript to convert a blob URI to a base64 string
     */
    @Suppress("MaxLineLength")
    internal fun generateConvertBlobURLStringToBase64Js(blobUri: Uri, downloadKey: String) = """
        fetch('$blobUri')
            .then(response => response.blob())
            .then(blob => {
                const reader = new FileReader();
                reader.readAsDataURL(blob);
                reader.onloadend = function() {
                    CoreWebViewDownloadManager.onReceiveBase64DataURL('$downloadKey', reader.result);
                }
            })
            .catch(error => {
                let errorData = {};
                const propertyNames = Object.getOwnPropertyNames(error);
                
                for (let i = 0; i < propertyNames.length; i++) {
                    const propertyName = propertyNames[i];
                    errorData[propertyName] = Object.getOwnPropertyDescriptor(error, propertyName);
                }
                
                CoreWebViewDownloadManager.onFailedToConvertBlobURLToBase64('$downloadKey', JSON.stringify(errorData));
            });
    """.trimIndent()

    /**
     * Gets the redirect location of a connection
     * @param connection The HTTP connection
     * @return The [Uri] from the "Location" header if the response is a redirect, otherwise null
     */
    internal fun getRedirectUri(connection: HttpURLConnection): Uri? {
        val location = connection.getHeaderField("Location")
        // The Location header is used only for 301, 302 or 303; any other code, or a missing
        // header, gives null.
        return location.takeIf { isRedirect(connection) }?.let { Uri.parse(it) }
    }

    /**
     * Checks if the response of a connection is a redirect (301, 302 or 303)
     * @param connection The HTTP connection
     * @return true if the response code is a redirect
     */
    internal fun isRedirect(connection: HttpURLConnection): Boolean =
        when (connection.responseCode) {
            // 307 and 308 are not treated as redirects here.
            HttpURLConnection.HTTP_MOVED_PERM,
            HttpURLConnection.HTTP_MOVED_TEMP,
            HttpURLConnection.HTTP_SEE_OTHER -> true

            else -> false
        }

    /**
     * Downloads content from a [WebView]. The content can be streamed from HTTP/HTTPS or a blob
     * @param uri The URI to download. This can be found under the [url] parameter in
     * [DownloadListener]
     * @param preferredFileName The preferred file name. This can be guessed from the parameters
     * in [DownloadListener]
     * @param userAgent The user agent string. This can be found under the [userAgent] parameter in
     * [DownloadListener]
     * @param mimetype The mimetype. This can be found under the [mimetype] parameter in
     * [DownloadListener]
     * @return A [Result] with [Uri] containing the download uri
     */
    private suspend fun handleDownload(
        uri: Uri,
        preferredFileName: String,
        userAgent: String?,
        mimetype: String?
    ): Result<Uri> = withContext(Dispatchers.IO) {
        // Each download gets its own random subdirectory, so two files with the same guessed name
        // never overwrite each other.
        val tempDownloadDirectory = createTemporaryDownloadDirectory()
        val scheme = uri.scheme

        // A null scheme falls to the else branch and fails with
        // UnsupportedUriSchemeException(null).
        when (scheme) {
            "http", "https" -> {
                download(
                    uri = uri,
                    userAgent = userAgent,
                    mimetype = mimetype,
                    file = tempDownloadDirectory.resolve(preferredFileName)
                )
            }

            "blob" -> {
                // A blob file is always named "download" plus the extension guessed from the
                // preferred name, e.g. "report.pdf" becomes "download.pdf" and "report" becomes
                // "download".
                val fileExtension = preferredFileName.substringAfterLast(".", "")
                val fileName = if (fileExtension.isEmpty()) {
                    "download"
                } else {
                    "download.$fileExtension"
                }

                downloadFromBlob(
                    destinationFile = tempDownloadDirectory.resolve(fileName),
                    blobUri = uri
                )
            }

            else -> Result.failure(UnsupportedUriSchemeException(scheme))
        }
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Work runs in the lifecycle scope, so leaving the owner cancels an ongoing download and
        // no completion callback is sent for it.
        lifecycleOwner.lifecycleScope.launch {
            // Permission is checked before the URL, so a null URL with denied permission reports
            // MissingPermissionsException rather than MalformedUrlException.
            if (!checkPermissions()) {
                onDownloadComplete(Result.failure(MissingPermissionsException()))
                return@launch
            }

            // Only a null URL is reported as malformed here; an unparsable string still goes on
            // and fails by scheme.
            url?.let {
                val downloadUri = it.toUri()
                val fileName =
                    URLUtil.guessFileName(url, contentDisposition, mimetype)

                val downloadResult =
                    handleDownload(
                        uri = downloadUri,
                        preferredFileName = fileName,
                        userAgent = userAgent,
                        mimetype = mimetype
                    )

                // A null mimetype is reported as an empty string.
                onDownloadComplete(downloadResult.map { DownloadResult(it, mimetype.orEmpty()) })
            } ?: run { onDownloadComplete(Result.failure(MalformedUrlException(url))) }
        }
    }

    /**
     * deleteRecursively removes every downloaded file in the directory, so returned file URIs stop
     * resolving after destroy.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (deleteDirectoryOnDestroy) {
            downloadDirectory.deleteRecursively()
        }
    }

    /**
     * Manages the storage permission request
     */
    @VisibleForTesting
    inner class StoragePermissionManager {
        /**
         * The deferred is a child of the lifecycle scope's Job, so it is cancelled when that scope
         * ends and a pending await throws instead of hanging. Once it has completed, the next
         * check replaces it with a new deferred so that check waits for a new answer.
         */
        private var completableDeferred =
            CompletableDeferred<Boolean>(lifecycleOwner.lifecycleScope.coroutineContext[Job])

        private val storagePermissionLauncher =
            activityResultCaller.registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) {
                // Granted only if every requested permission was granted; an empty result map
                // counts as granted because all() is true on no entries.
                completableDeferred.complete(it.all { entry -> entry.value })
            }

        /**
         * Checks if storage permissions are granted
         * @return A deferred resulting in true or false representing the result of the permission
         * check
         */
        fun isStoragePermissionGranted(): Deferred<Boolean> {
            if (completableDeferred.isCompleted) {
                completableDeferred =
                    CompletableDeferred(lifecycleOwner.lifecycleScope.coroutineContext[Job])
            }
            PermissionUtil.requestPermission(
                context,
                PermissionGroup.STORAGE,
                storagePermissionLauncher
            )

            return completableDeferred
        }
    }

    /**
     * Result of a download from blob or HTTP
     * @param uri The file's content [Uri]
     * @param mimeType The file's mime type
     */
    data class DownloadResult(val uri: Uri, val mimeType: String)

    /**
     * Exception thrown when attempting to download without the necessary permissions
     */
    class MissingPermissionsException : Exception(
        "The application does not have the necessary permissions to download files"
    )

    /**
     * Exception thrown when trying to download but the URL is malformed
     * @property url The URL provided
     */
    class MalformedUrlException(
        val url: String?,
        exception: Throwable? = null
    ) : Exception("The provided URL '$url' is malformed", exception)

    /**
     * Exception thrown when an exception occurs inside a JavaScript function
     */
    class JavaScriptException(message: String) : Exception(message)

    /**
     * The result of a download from HTTP
     */
    sealed class HttpDownloadResult {
        /**
         * The download was successful
         */
        data object Success : HttpDownloadResult()

        /**
         * The server responded with a redirect
         */
        data object Redirect : HttpDownloadResult()

        /**
         * There was an unhandled HTTP response code
         */
        data class UnhandledHttpResponseCode(val code: Int) : HttpDownloadResult()
    }

    /**
     * Exception thrown when an unhandled HTTP response code is received
     * @property result The unhandled result code
     */
    class UnhandledHttpResponseCodeException(
        result: HttpDownloadResult.UnhandledHttpResponseCode
    ) : Exception("Unhandled HTTP code: ${result.code}")

    /**
     * Exception thrown when the uri scheme does not match "http", "https", or "blob"
     * @property scheme The unsupported scheme
     */
    class UnsupportedUriSchemeException(val scheme: String?) : Exception(
        "The provided URI scheme '$scheme' is not supported"
    )

    /**
     * Exception thrown when the redirect URL could not be obtained
     */
    class BadRedirectException : Exception("Failed to get the redirect URL")
}

/**
 * Converts the uri to a URL; a malformed uri gives a failed Result.
 */
internal fun Uri.toURL(): Result<URL> = try {
    Result.success(URL(toString()))
} catch (e: MalformedURLException) {
    Result.failure(CoreWebViewDownloadManager.MalformedUrlException(toString(), e))
}

/**
 * Connects, runs the block on the connection and always disconnects afterwards.
 */
internal fun <R> use(connection: HttpURLConnection, block: (URLConnection) -> R): R {
    try {
        // The monitoring callbacks bracket the connect. requestAboutToBeSent runs before it and
        // requestSent after it succeeds. networkError runs only when connect throws, and the
        // error is then rethrown.
        InstrumentationCallbacks.requestAboutToBeSent(connection)
        try {
            connection.connect()
            InstrumentationCallbacks.requestSent(connection)
        } catch (e: IOException) {
            InstrumentationCallbacks.networkError(connection, e)
            throw e
        }
        // Exceptions from the block are not reported to networkError. The finally block still
        // disconnects.
        return block(connection)
    } finally {
        connection.disconnect()
    }
}
