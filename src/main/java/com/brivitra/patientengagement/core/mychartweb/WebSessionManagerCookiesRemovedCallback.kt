/*
 * Resumes a suspended coroutine with Unit once a WebView ValueCallback delivers its Boolean
 * result; the value is ignored, whether true, false or null.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class WebSessionManagerCookiesRemovedCallback(private val continuation: Continuation<Unit>) :
    ValueCallback<Boolean> {

    override fun onReceiveValue(value: Boolean?) {
        continuation.resume(Unit)
    }
}
