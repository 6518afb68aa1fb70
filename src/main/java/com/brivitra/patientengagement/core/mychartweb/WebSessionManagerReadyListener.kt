/*
 * Turns the web session ready callback into a coroutine result, resuming the waiting continuation
 * with the isReady flag.
 */
package com.brivitra.patientengagement.core.mychartweb

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class WebSessionManagerReadyListener(private val continuation: Continuation<Boolean>) :
    IWebSessionEventListener {
    override fun onWebSessionReady(isReady: Boolean) {
        continuation.resume(isReady)
    }
}
