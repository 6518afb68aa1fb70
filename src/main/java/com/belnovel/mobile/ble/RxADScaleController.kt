package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection

import io.reactivex.Completable

import java.util.UUID

/**
 * Method to write a reset command to the A&D Unified Protocol scale buffer
 */
internal fun resetBuffer(connection: RxBleConnection): Completable = connection.writeCharacteristic(
    AD_CUSTOM_CHARACTERISTIC,
    RESET_BUFFER_COMMAND
).ignoreElement()

/**
 * Vendor characteristic that receives the reset command.
 */
val AD_CUSTOM_CHARACTERISTIC = UUID.fromString("233BF001-5A34-1B6D-975C-000D5690ABE4")

/**
 * Command bytes written to reset the scale's buffer
 */
private val RESET_BUFFER_COMMAND = byteArrayOf(0x03, 0x01, 0xa6.toByte(), 0x01)
