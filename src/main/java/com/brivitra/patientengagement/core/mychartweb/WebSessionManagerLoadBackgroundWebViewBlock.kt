/*
 * A suspend block run in a coroutine scope: it first builds a WebView reference from the context,
 * result mode and deferred, then loads the given request into that reference.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class WebSessionManagerLoadBackgroundWebViewBlock(
    private val context: Context,
    private val resultMode: WebSessionMode,
    private val deferred: CompletableDeferred<Boolean>,
    private val webRequest: WebSessionManager.WebSessionUrlRequest
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        WebSessionManager.load(WebSessionManager.setupWebViewReference(context, resultMode, deferred), webRequest)
    }
}
