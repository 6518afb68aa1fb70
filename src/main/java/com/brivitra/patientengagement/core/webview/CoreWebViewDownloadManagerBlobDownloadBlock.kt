/*
 * Suspends a blob download until script in the manager's web view sends the blob back as base64,
 * then writes the decoded bytes to the file and returns its file URI. The continuation is stored
 * under a random key before the script runs, so the manager can resume the matching download.
 */
package com.brivitra.patientengagement.core.webview

import android.net.Uri
import java.io.File
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.CoroutineScope

internal class CoreWebViewDownloadManagerBlobDownloadBlock(
    private val file: File,
    private val manager: CoreWebViewDownloadManager,
    private val uri: Uri
) : suspend (CoroutineScope) -> Result<Uri> {

    // Convert the blob url string to a base64 string so Android can decode the actual file
    @OptIn(ExperimentalEncodingApi::class)
    override suspend fun invoke(scope: CoroutineScope): Result<Uri> {
        return try {
            suspendCoroutine<String> { continuation ->
                val key = UUID.randomUUID().toString()
                manager.blobConversionContinuations[key] = continuation
                manager.webView.evaluateJavascript(manager.generateConvertBlobURLStringToBase64Js(uri, key), null)
            }.let { dataUrl ->
                file.writeBytes(Base64.decode(dataUrl))
                Result.success(Uri.fromFile(file))
            }
        } catch (exception: CoreWebViewDownloadManager.JavaScriptException) {
            // Only a script conversion failure becomes a failed Result; other exceptions, such as
            // file write errors, propagate to the caller.
            Result.failure(exception)
        }
    }
}
