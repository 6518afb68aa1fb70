/*
 * Sends framed commands to the device over an RxAndroidBle connection and checks the device's
 * replies. Each command is written to one characteristic. The first frame on the caller-supplied
 * notification stream decides whether it succeeded. Handshake steps wait for an ack frame picked
 * by its byte at index 3, then write the three-byte acknowledgement to a separate characteristic,
 * and may then send a follow-up command. Every function returns a deferred Completable or
 * Observable, so nothing is written until it is subscribed. Time payloads carry the low 32 bits of
 * the current epoch seconds and a quarter-hour offset code.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection

import io.reactivex.Completable
import io.reactivex.Observable

import java.nio.ByteBuffer
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID

internal val CONTROL_NOTIFICATION_UUID: UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("A621")
/**
 * Only the three-byte acknowledgement is written here; commands go to WRITE_CONTROL_UUID.
 */
private val WRITE_ACK_UUID: UUID = CompatBluetoothUuid.getUUIDfromString("A622")
private val WRITE_CONTROL_UUID: UUID = CompatBluetoothUuid.getUUIDfromString("A624")

internal val ACK_UUID: UUID = CompatBluetoothUuid.getUUIDfromString("A625")

private fun sendCommand(
    connection: RxBleConnection,
    notifications: Observable<ByteArray>,
    commandId: Short,
    payload: ByteArray
): Completable {
    // Frame is 0x10, a length byte counting the two command-id bytes plus the payload, the
    // big-endian command id, then the payload; a 9-byte payload gives a 13-byte frame with length
    // byte 11.
    val command = ByteBuffer
        .allocate(4 + payload.size)
        .put(0x10)
        .put((2 + payload.size).toByte())
        .putShort(commandId)
        .put(payload)

    // mergeWith subscribes the notification listener before starting the write, so the reply
    // cannot arrive unobserved. Only the first notification is judged, and it must equal the three
    // bytes exactly. The result completes only after both the reply check and the write complete,
    // and an error from either fails it.
    return notifications.take(1).flatMapCompletable {
        if (byteArrayOf(0x00, 0x01, 0x01).contentEquals(it)) {
            Completable.complete()
        } else {
            Completable.error(BelnovelBluetoothException(BluetoothError.CommunicationFailure, "Command failed"))
        }
    }
        .mergeWith(
            connection.writeCharacteristic(
                WRITE_CONTROL_UUID,
                command.array()
            ).ignoreElement()
        )
}

private fun setUtc(connection: RxBleConnection, notifications: Observable<ByteArray>): Completable {
    // Masking keeps the low 32 bits, so toInt() writes exactly four bytes.
    val seconds = Instant.now().epochSecond and 0xFFFFFFFF
    val offset = OffsetDateTime.now().offset
    val offsetCode = offset.toZewaByte()
    val payload = ByteBuffer
        .allocate(8)
        .put(4)
        .putInt(seconds.toInt())
        .put(offsetCode)
        .array()
    return sendCommand(connection, notifications, 0x1002, payload)
}

/**
 * Counts quarter hours from -12:00 (-43200 s): +01:00 gives (3600 + 43200) / 900 = 52 and UTC
 * gives 48. toZewaTimeZoneOffset reverses this, 52 * 900 - 43200 = 3600.
 */
fun ZoneOffset.toZewaByte(): Byte = ((totalSeconds - ZoneOffset.of("-12:00").totalSeconds) / 900).toByte()
fun toZewaTimeZoneOffset(byte: Byte): ZoneOffset =
    ZoneOffset.ofTotalSeconds((byte * 900) + ZoneOffset.of("-12:00").totalSeconds)

/**
 * Sequence is wait for the ack whose byte at index 3 matches, acknowledge it, then send the
 * command. The command is not written before that ack arrives, and an ack shorter than four bytes
 * errors on the index.
 */
private fun handleCommandWithControlAck(
    connection: RxBleConnection,
    notifications: Observable<ByteArray>,
    commandId: Short,
    payload: ByteArray,
    acks: Observable<ByteArray>,
    commandResponseFilter: Byte
): Completable =
    acks.filter { it[3] == commandResponseFilter }
        .take(1)
        .ignoreElements()
        .andThen(
            connection.writeCharacteristic(
                WRITE_ACK_UUID,
                byteArrayOf(0x00, 0x01, 0x01)
            ).ignoreElement().andThen(
                sendCommand(
                    connection,
                    notifications,
                    commandId,
                    payload
                )
            )
        )

internal fun handleInitialization(
    connection: RxBleConnection,
    notifications: Observable<ByteArray>,
    acks: Observable<ByteArray>
): Completable {
    val seconds = Instant.now().epochSecond and 0xFFFFFFFF
    val offsetCode = OffsetDateTime.now().offset.toZewaByte()
    val payload = ByteBuffer.allocate(6)
        .put(24)
        .putInt(seconds.toInt())
        .put(offsetCode)
        .array()
    return handleCommandWithControlAck(
        connection,
        notifications,
        0x0a,
        payload,
        acks,
        0x09
    )
}

internal fun handleLogin(
    connection: RxBleConnection,
    notifications: Observable<ByteArray>,
    acks: Observable<ByteArray>,
    workType: Byte
): Completable = acks.filter { it[3] == 0x07.toByte() }
    .take(1)
    .flatMapCompletable { ack ->
        val responseByte = ack[10]
        // Nine bytes: 1, the six ack bytes at indices 4 to 9, workType, then 2.
        val command = ByteBuffer.allocate(9)
            .put(1)
            .put(ack.copyOfRange(4, 10))
            .put(workType)
            .put(2)
            .array()
        connection.writeCharacteristic(WRITE_ACK_UUID, byteArrayOf(0x00, 0x01, 0x01))
            .ignoreElement()
            .andThen(sendCommand(connection, notifications, 0x08, command))
    }

internal fun registerDevice(
    connection: RxBleConnection,
    notifications: Observable<ByteArray>,
    acks: Observable<ByteArray>,
    deviceData: ByteArray
): Completable {
    // deviceData must fit in six bytes or put throws; shorter data leaves zero bytes before the
    // trailing 2, because array() returns the whole buffer.
    val command = ByteBuffer.allocate(7).put(deviceData).put(2).array()
    return sendCommand(connection, notifications, 1, command)
        .mergeWith(
            acks.filter {
                it[3] == 2.toByte()
            }
                .take(1)
                .flatMapCompletable {
                    // Registration succeeds only on this exact five-byte ack, and only then is it
                    // acknowledged.
                    if (byteArrayOf(0x10, 0x03, 0x00, 0x02, 0x01).contentEquals(it)) {
                        Completable.complete()
                    } else {
                        Completable.error(BelnovelBluetoothException(BluetoothError.PairingFailure, "Device Registration failed"))
                    }
                }.andThen(
                    connection.writeCharacteristic(
                        WRITE_ACK_UUID,
                        byteArrayOf(
                            0x00,
                            0x01,
                            0x01
                        )
                    ).ignoreElement()
                )
        )
}

/**
 * Stream ends only when the measurements complete and the 0x4801 command succeeds. Each
 * measurement is emitted while one acknowledgement write runs alongside it.
 */
internal fun synchronizeMeasurements(
    connection: RxBleConnection,
    notifications: Observable<ByteArray>,
    measurements: Observable<BodyWeightMeasurement>,
    userNumber: Int
): Observable<BodyWeightMeasurement> =
    measurements.mergeWith(
        sendCommand(
            connection,
            notifications,
            0x4801,
            byteArrayOf(userNumber.toByte(), 1)
        )
    ).flatMap {
        Observable.just(it)
            .mergeWith(
                connection.writeCharacteristic(
                    WRITE_ACK_UUID,
                    byteArrayOf(
                        0x00,
                        0x01,
                        0x01
                    )
                ).ignoreElement()
            )
    }

/**
 * toByte keeps only the low eight bits of userNumber, so 257 is sent as 1.
 */
internal fun bindUser(
    connection: RxBleConnection,
    notifications: Observable<ByteArray>,
    acks: Observable<ByteArray>,
    userNumber: Int
): Completable =
    sendCommand(connection, notifications, 0x03, byteArrayOf(userNumber.toByte(), 1)).mergeWith(
        acks.filter { it[3] == 0x04.toByte() }
            .take(1)
            .ignoreElements()
            .andThen(
                connection.writeCharacteristic(
                    WRITE_ACK_UUID,
                    byteArrayOf(0x00, 0x01, 0x01)
                ).ignoreElement()
            )
    )
