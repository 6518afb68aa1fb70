package com.belnovel.mobile.ble

/**
 * An event record a TrueMetrix meter notifies beside its glucose readings (e.g. 3 exercise,
 * 5 insulin), for the reading with the same sequence number. Its byte layout is the maker's own
 * and not known here, so an event cannot be read.
 */
internal class TrueMetrixEvent(bytes: ByteArray) {
    val sequenceNumber: Int = unavailable(bytes)
    val glucoseEvent: Int = unavailable(bytes)

    private fun unavailable(bytes: ByteArray): Nothing =
        throw UnsupportedOperationException("The TrueMetrix event format is not available (${bytes.size} bytes)")
}
