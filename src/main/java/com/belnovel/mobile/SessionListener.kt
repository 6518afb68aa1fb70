package com.belnovel.mobile

import com.belnovel.mobile.record.Record

/**
 * Told, on the main thread, how each submitted record fared.
 */
interface SessionListener {
    fun didSubmitRecord(record: Record)
    fun didFailToSubmitRecord(record: Record, error: Error)
}
