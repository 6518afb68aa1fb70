package com.belnovel.mobile

import com.belnovel.mobile.record.Record

/**
 * Told by the session queue when a queued record was uploaded or failed.
 */
interface QueueListener {
    fun onRecordProcessed(record: Record)
    fun onError(record: Record, throwable: Throwable)
}
