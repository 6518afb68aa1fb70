package com.belnovel.mobile.ble

import android.os.ParcelUuid
import android.util.SparseArray
import com.polidea.rxandroidble2.scan.ScanRecord

/**
 * The advertisement a device was found with: its raw bytes, the name it advertised, its service
 * UUIDs and manufacturer data.
 */
class CompatScanRecord(
    val bytes: ByteArray,
    val deviceName: String?,
    val serviceUuids: List<ParcelUuid>?,
    val manufacturerSpecificData: SparseArray<ByteArray>?
) {
    constructor(scanRecord: ScanRecord) : this(
        scanRecord.bytes,
        scanRecord.deviceName,
        scanRecord.serviceUuids,
        scanRecord.manufacturerSpecificData
    )
}
