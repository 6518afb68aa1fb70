/*
 * Reads a body temperature from a thermometer through the standard flow inherited from the parent
 * class. It also fetches a serial number by writing two commands to a vendor characteristic and
 * collecting the two notifications they trigger. prepareRxDevice connects and gathers every
 * measurement into a list. It zips that list with the device info and serial into one result, then
 * writes the disconnect command.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The transformer copies the temperature, unit and raw data of each parsed reading into a
 * BodyTemperatureMeasurement.
 */
class RxForacareThermometerReadingController(device: RxBleDevice, peripheral: BluetoothPeripheral) : RxBluetoothSIGThermometerController(device, peripheral, transformer = {
    BodyTemperatureMeasurement(it.temperature, it.temperatureUnit, it.data)
}) {
    private companion object {
        /**
         * These are the byte positions within each serial-number notification; the four bytes at
         * indices 2 to 5 form one half of the serial, printed with index 5 first.
         */
        private const val DATA_BYTE0_INDEX = 2
        private const val DATA_BYTE1_INDEX = 3
        private const val DATA_BYTE2_INDEX = 4
        private const val DATA_BYTE3_INDEX = 5

        internal val customCharacteristic = UUID.fromString("00001524-1212-efde-1523-785feabcd123")
        private val disconnectCommand = byteArrayOf(0x51.toByte(), 0x50.toByte(), 0x00.toByte(), 0x00.toByte(),
                                                    0x00.toByte(), 0x00.toByte(), 0xA3.toByte(), 0x44.toByte())
        internal val READ_SERIAL_NUMBER0 = byteArrayOf(0x51.toByte(), 0x28.toByte(), 0x00.toByte(), 0x00.toByte(),
                                                       0x00.toByte(), 0x00.toByte(), 0xA3.toByte(), 0x1C.toByte())
        internal val READ_SERIAL_NUMBER1 = byteArrayOf(0x51.toByte(), 0x27.toByte(), 0x00.toByte(), 0x00.toByte(),
                                                       0x00.toByte(), 0x00.toByte(), 0xA3.toByte(), 0x1B.toByte())

        /**
         * Notifications are set up before either write, so both replies can be caught; the two
         * writes run in sequence, and their completion merges in without adding items, so take(2)
         * counts only notifications.
         */
        fun RxBleConnection.readForacareSerialNumber(): Single<String> {
            return setupNotification(customCharacteristic)
                    .flatMap {
                        it.mergeWith(writeCharacteristic(customCharacteristic, READ_SERIAL_NUMBER0)
                                             .ignoreElement()
                                             .andThen(writeCharacteristic(customCharacteristic, READ_SERIAL_NUMBER1)
                                                              .ignoreElement()))

                    }
                    .take(2)
                    .toList()
                    .map {
                        // The first notification is treated as the reply to READ_SERIAL_NUMBER0
                        // and the second as the reply to READ_SERIAL_NUMBER1; each must hold at
                        // least six bytes or indexing throws.
                        val byte0 = it[0]
                        val byte1 = it[1]
                        // Example: bytes 0x78, 0x56, 0x34, 0x12 at indices 2 to 5 give "12345678";
                        // the two halves join into a 16-digit hex string.
                        val serial0 = String.format("%02X%02X%02X%02X", byte0[DATA_BYTE3_INDEX], byte0[DATA_BYTE2_INDEX],
                                                    byte0[DATA_BYTE1_INDEX], byte0[DATA_BYTE0_INDEX])
                        val serial1 = String.format("%02X%02X%02X%02X", byte1[DATA_BYTE3_INDEX], byte1[DATA_BYTE2_INDEX],
                                                    byte1[DATA_BYTE1_INDEX], byte1[DATA_BYTE0_INDEX])
                        "$serial0$serial1"
                    }
        }

        /**
         * A failed write is replaced by a dummy item, so this Completable always completes
         * normally.
         */
        fun RxBleConnection.writeDisconnect(): Completable {
            return writeCharacteristic(customCharacteristic, disconnectCommand)
                    .onErrorReturnItem(byteArrayOf(0x00))
                    .ignoreElement()
        }
    }

    // Device info and serial are read on the same connection; if either fails, the whole Single
    // fails.
    override fun getDeviceMetadata(connection: RxBleConnection): Single<BluetoothControllerMetadata> =
            BluetoothController.readDeviceInfo(connection)
                    .zipWith(connection.readForacareSerialNumber(), BiFunction { info, serial ->
                        BluetoothControllerMetadata(identifier = serial, deviceInformation = info)
                    })

    // A result is emitted only after handleConnection completes, and the disconnect write runs
    // after it. The timeout fails the stream if no item arrives within the interval, counted from
    // subscription and between items.
    override fun prepareRxDevice(device: RxBleDevice): Observable<BluetoothControllerResult<BodyTemperatureMeasurement>> {
        return BluetoothController.connectRxGatt(device, false).flatMap { connection ->
            handleConnection(connection)
                    .toList()
                    .zipWith(getDeviceMetadata(connection), BiFunction<List<BodyTemperatureMeasurement>, BluetoothControllerMetadata, BluetoothControllerResult<BodyTemperatureMeasurement>> { list, metadata ->
                        BluetoothControllerResult(device, bluetoothPeripheral, list, metadata)
                    })
                    .toObservable()
                    .concatWith(connection.writeDisconnect())
        }
                .timeout(bluetoothPeripheral.readingTimeoutInterval.toLong(), TimeUnit.SECONDS)
    }
}
