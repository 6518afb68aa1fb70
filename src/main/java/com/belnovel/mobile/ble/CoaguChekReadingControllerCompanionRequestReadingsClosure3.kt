/*
 * Turns an integer index into a characteristic write on the held RxAndroidBle connection, reported
 * as a CompletableSource.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.CompletableSource
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes the given index as a little-endian short to the index characteristic
 */
internal class CoaguChekReadingControllerCompanionRequestReadingsClosure3(
    private val connection: RxBleConnection
) : (Int) -> CompletableSource {
    override fun invoke(index: Int): CompletableSource {
        // toShort keeps only the low 16 bits, so index 258 (0x0102) is sent as bytes 0x02, 0x01.
        // ignoreElement drops the write's returned bytes, so callers see only completion or error.
        return connection.writeCharacteristic(
            CoaguChekReadingController.COAG_INDEX_UUID,
            ByteBuffer.allocate(2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(index.toShort())
                .array()
        ).ignoreElement()
    }
}
