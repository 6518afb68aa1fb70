package com.belnovel.mobile.storage

import com.belnovel.mobile.record.Record

/**
 * Holds the records waiting to be uploaded, in the order they were queued.
 */
class AppStorage {
    private val queued = mutableListOf<Record>()

    fun getQueuedRecords(): List<Record> = synchronized(queued) { queued.toList() }

    fun addQueuedRecords(records: Collection<Record>) {
        synchronized(queued) { queued.addAll(records) }
    }

    fun removeQueuedRecord(record: Record) {
        synchronized(queued) { queued.remove(record) }
    }

    fun clearQueuedRecords() {
        synchronized(queued) { queued.clear() }
    }
}
