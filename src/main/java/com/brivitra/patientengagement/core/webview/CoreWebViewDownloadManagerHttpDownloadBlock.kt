/*
 * Downloads a URI with an HTTP GET into a file, sending the given user agent, an Accept header and
 * the stored cookies for the URI's domain. A 200 response is streamed to the file and yields its
 * file URI; a redirect starts a new download through the manager; any other status becomes a
 * failure carrying its code. URL, connection and IO errors come back as failed Results.
 */
package com.brivitra.patientengagement.core.webview

import android.net.Uri
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager.BadRedirectException
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager.HttpDownloadResult
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager.UnhandledHttpResponseCodeException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope

internal class CoreWebViewDownloadManagerHttpDownloadBlock(
    private val uri: Uri,
    private val file: File,
    private val manager: CoreWebViewDownloadManager,
    private val userAgent: String?,
    private val mimetype: String?
) : suspend (CoroutineScope) -> Result<Uri> {

    override suspend fun invoke(scope: CoroutineScope): Result<Uri> {
        val url = uri.toURL().getOrElse {
            return Result.failure(it)
        }

        val connection = runCatching {
            url.openConnection()
        }.getOrElse {
            return Result.failure(it)
        } as HttpURLConnection

        connection.requestMethod = "GET"
        connection.setRequestProperty("User-Agent", userAgent)
        connection.setRequestProperty("Cookie", WebUtil.getCookiesForDomain(WebUtil.getDomainFromUrl(uri.toString())))
        // A null or blank mimetype falls back to accepting any type.
        connection.setRequestProperty("Accept", when {
            mimetype.isNullOrBlank() -> "*/*"
            else -> mimetype
        })

        return try {
            use(connection) {
                when {
                    // The redirect check runs first, so a redirecting response is never read as a
                    // body.
                    manager.isRedirect(connection) -> HttpDownloadResult.Redirect
                    else -> when (connection.responseCode) {
                        200 -> {
                            val fileOutputStream = FileOutputStream(file)
                            val buffer = ByteArray(1024)
                            var size: Int

                            try {
                                fileOutputStream.use {
                                    // Reads 1024-byte chunks until read returns 0 or less, writing
                                    // only the bytes read; for example, a 2500-byte body is
                                    // written as 1024, 1024 and 452 bytes.
                                    while (connection.inputStream.read(buffer).also { size = it } > 0) {
                                        it.write(buffer, 0, size)
                                    }
                                }
                            } catch (exception: IOException) {
                                file.delete()
                                throw exception
                            }

                            // The stream is always closed; an IOException during writing removes
                            // the partly written file.
                            HttpDownloadResult.Success
                        }
                        else -> HttpDownloadResult.UnhandledHttpResponseCode(connection.responseCode)
                    }
                }
            }.run {
                when (this) {
                    HttpDownloadResult.Success -> Result.success(Uri.fromFile(file))
                    HttpDownloadResult.Redirect -> {
                        // A redirect without a target fails with BadRedirectException; otherwise
                        // the manager downloads the new URI with the same user agent, mimetype and
                        // file, and that result is returned as this one's.
                        val redirectUri = manager.getRedirectUri(connection) ?: return Result.failure(BadRedirectException())
                        manager.download(redirectUri, userAgent, mimetype, file)
                    }
                    is HttpDownloadResult.UnhandledHttpResponseCode -> Result.failure(UnhandledHttpResponseCodeException(this))
                }
            }
        } catch (exception: IOException) {
            // Covers IO errors from connecting, reading the status or writing, including the
            // rethrown write error after the partial file is deleted.
            return Result.failure(exception)
        }
    }
}
