/*
 * Keeps one lazily created, process-wide instance, reached through handler, that holds a list of
 * error listeners. Each broadcast wraps its arguments in a single LocationException and hands that
 * same object to every listener in the order they were added.
 */
package com.dorvofen.location.provider_managed.internal

import com.dorvofen.location_core.LocationException
import com.dorvofen.location_core.PwErrorListener

internal class EventHandler private constructor() {
    private val errorListeners: MutableList<PwErrorListener> = mutableListOf()

    /**
     * Duplicates are kept, so a listener added twice gets each error twice.
     */
    fun addErrorListener(listener: PwErrorListener) {
        errorListeners.add(listener)
    }

    fun broadcastError(
        type: LocationException.TYPE,
        source: LocationException.SOURCE,
        errorCode: Int,
        message: String
    ) {
        val e = LocationException(type, source, errorCode, message)
        for (listener in errorListeners) {
            listener.onError(e)
        }
    }

    fun removeErrorListener(listener: PwErrorListener) {
        errorListeners.remove(listener)
    }

    /**
     * Reports the error with source SDK and error code -1.
     */
    fun broadcastError(type: LocationException.TYPE, message: String) {
        broadcastError(type, LocationException.SOURCE.SDK, -1, message)
    }

    companion object {
        private val eventHandler: EventHandler by lazy { EventHandler() }
        @JvmStatic
        val handler: EventHandler
            get() = eventHandler
    }
}
