/*
 * Sends framed commands over characteristic FF01 and gathers responses from a notification stream
 * passed in by the caller. Each frame is the command byte, then the payload, then a 7-bit
 * checksum.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID

internal val writeUUID: UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("FF01")
private val readUUID: UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("FF02")

internal fun ByteArray.checksum() : Byte {
    // Shift counts are masked to five bits, so shl(-7) is shl 25 and shr(-7) is shr 25. This keeps
    // the low 7 bits of the signed-byte sum, sign-extended from bit 6. For example, bytes 0x9B and
    // 0x01 sum to -100, whose low 7 bits give 28 (0x1C).
    return ((sum() shl (-7) shr (-7))).toByte()
}
private fun queryDeviceInfo(connection: RxBleConnection, receiver: Observable<ByteArray>): Single<ByteArray> {
    // Device info request (0x81), answered by a device info packet (0xF1)
    return sendCommandWithResponse(connection, receiver, 0x81, 0xF1, byteArrayOf())
}

private fun sendCommand(connection: RxBleConnection, receiver: Observable<ByteArray>, command: Int, payload: ByteArray): Observable<ByteArray> {
    val strippedCommand = byteArrayOf(command.toByte()) + payload
    // The receiver and the write are merged, so responses are already being collected while the
    // write goes out. The write adds only completion or an error.
    return receiver
        .mergeWith(connection.writeCharacteristic(writeUUID, strippedCommand + strippedCommand.checksum()).ignoreElement())
}

private fun sendCommandWithResponse(connection: RxBleConnection, receiver: Observable<ByteArray>, command: Int, responseHeader: Int, payload: ByteArray): Single<ByteArray> {
    // Keeps packets that start with responseHeader and pairs the first one with the first
    // single-zero-byte packet. lastOrError emits that response, or fails with
    // NoSuchElementException if the streams complete without such a pair.
    return sendCommand(connection, receiver, command, payload)
        .filter { bytes -> bytes[0] == responseHeader.toByte() }
        .zipWith(receiver
            .filter {packet -> packet.contentEquals(byteArrayOf(0)) }
            .take(1),
            {v, _ -> v}
        ).lastOrError()
}
