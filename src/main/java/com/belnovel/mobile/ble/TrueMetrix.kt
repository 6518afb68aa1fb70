/*
 * Sets a TrueMetrix meter's clock over a custom GATT service. Each command is written to the
 * command characteristic while indications from that same characteristic are watched for the
 * matching reply. The date-time configuration request is sent first, and it must succeed before
 * the seven-byte time payload is written.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Completable
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.UUID

internal val TRUE_METRIX_CUSTOM_SERVICE = UUID.fromString("00A215BD-9B02-4E5A-9A65-98F1095F4755")
internal val TRUE_METRIX_COMMAND_CHARACTERISTIC = UUID.fromString("448AF2D8-36A2-42A1-86B5-F51207C36760")
internal val TRUE_METRIX_EVENT_CHARACTERISTIC = UUID.fromString("D6D5556B-CFD1-4C5C-9FEC-417CF023A6CA")

private const val CONFIGURATION_REQUEST_OPERATOR = 0x0B
private const val SET_DATE_TIME_OPERAND = 1

private const val DATE_TIME_OPCODE = 0x07

/**
 * Builds the time payload from the phone's default time zone: opcode, then year modulo 100, month,
 * day, hour, minute and second, one byte each; Calendar months start at 0, so the month byte adds
 * 1 to give 1 to 12.
 */
private fun configureTimeInCharacteristic(): ByteArray {
    //yy-mm-dd hh:MM:ss
    val calendar = GregorianCalendar()
    val result = ByteArray(7)
    result[0] = DATE_TIME_OPCODE.toByte()
    result[1] = (calendar.get(Calendar.YEAR) % 100).toByte()
    //mm
    result[2] = (calendar.get(Calendar.MONTH) + 1).toByte()
    //dd
    result[3] = (calendar.get(Calendar.DAY_OF_MONTH)).toByte()
    //hh
    result[4] = (calendar.get(Calendar.HOUR_OF_DAY)).toByte()
    //MM
    result[5] = (calendar.get(Calendar.MINUTE)).toByte()
    //ss
    result[6] = (calendar.get(Calendar.SECOND)).toByte()

    return result
}

/**
 * Sends a configuration request to set the date and time, then writes the current date and time to the device.
 */
internal fun requestAndSendTrueMetrixTime(connection: RxBleConnection): Completable {
    // The request's reply is matched on operand 1, not on the 0x0B operator byte; andThen writes
    // the time only after that reply passes the status check.
    return sendTrueMetrixCommand(connection, SET_DATE_TIME_OPERAND.toByte(), byteArrayOf(CONFIGURATION_REQUEST_OPERATOR.toByte(), SET_DATE_TIME_OPERAND.toByte()))
            .andThen(sendTrueMetrixCommand(connection, DATE_TIME_OPCODE.toByte(), configureTimeInCharacteristic()))
}

private fun sendTrueMetrixCommand(connection: RxBleConnection, operandOpCode: Byte, data: ByteArray): Completable {
    // The write is started inside flatMapSingle, so indications are already active before the data
    // is sent and a quick reply is not missed.
    return connection.setupIndication(TRUE_METRIX_COMMAND_CHARACTERISTIC).flatMapSingle {
        // Replies whose byte 2 differs from the expected code are skipped; the first match ends
        // the wait, and firstOrError signals an error if the stream ends with no match.
        return@flatMapSingle it.mergeWith(connection.writeCharacteristic(TRUE_METRIX_COMMAND_CHARACTERISTIC, data).ignoreElement())
                .filter { it[2] == operandOpCode }
                .map {
                    // Only a zero in byte 3 of the matched reply counts as success; any other
                    // value fails the Completable with a communication failure.
                    if (it[3].toInt() == 0) {
                        return@map it
                    }
                    throw BelnovelBluetoothException(BluetoothError.CommunicationFailure, "Command failed")
                }
                .firstOrError()
    }.firstOrError()
            .ignoreElement()
}
