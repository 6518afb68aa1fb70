/*
 * These methods wrap RxAndroidBle calls into the Rx steps the device controllers chain together. A
 * controller connects, discovers services and reads Device Information, then finds a
 * characteristic and subscribes to its values. It can also set the device clock through the SIG
 * Current Time or Date Time characteristic. No state is held beyond UUIDs built once from 16-bit
 * codes, so each method works only on the connection or services passed in.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.belnovel.common.ByteUtil
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Date
import java.util.UUID

/**
 * The GATT steps the controllers share: connecting, reading the Device Information service,
 * subscribing to characteristics and setting the device's clock.
 */
object BluetoothController {
    private val DEVICE_INFORMATION_SERVICE = CompatBluetoothUuid.getUUIDfrom16BitCode(BLEStandard.DeviceInformationService.UUID)
    /**
     * The values are read one at a time, in the order of this list.
     */
    private val DEVICE_INFORMATION = listOf(
        BLEStandard.DeviceInformationService.Characteristics.MANUFACTURER_NAME,
        BLEStandard.DeviceInformationService.Characteristics.MODEL_NUMBER,
        BLEStandard.DeviceInformationService.Characteristics.SERIAL_NUMBER,
        BLEStandard.DeviceInformationService.Characteristics.HARDWARE_REVISION,
        BLEStandard.DeviceInformationService.Characteristics.FIRMWARE_REVISION,
        BLEStandard.DeviceInformationService.Characteristics.SOFTWARE_REVISION
    )
    private val CURRENT_TIME = CompatBluetoothUuid.getUUIDfrom16BitCode(BLEStandard.CurrentTimeService.CurrentTime.UUID)
    private val DATE_TIME = CompatBluetoothUuid.getUUIDfrom16BitCode(BLEStandard.DateTime.UUID)

    @JvmStatic
    fun connectRxGatt(device: RxBleDevice, autoConnect: Boolean): Observable<RxBleConnection> =
        device.establishConnection(autoConnect)

    /**
     * The Device Information strings the device has, keyed by 16-bit code ("2A29" manufacturer,
     * "2A24" model, "2A25" serial number, ...).
     */
    @JvmStatic
    fun readDeviceInfo(connection: RxBleConnection): Single<Map<String, String>> =
        connection.discoverServices().flatMap { services ->
            val service = services.bluetoothGattServices.firstOrNull { it.uuid == DEVICE_INFORMATION_SERVICE }
            // Only characteristics the service declares are read, so a device missing one, or
            // missing the whole service (service is null), yields a smaller or empty map rather
            // than an error.
            val present = DEVICE_INFORMATION.filter { code ->
                service?.getCharacteristic(CompatBluetoothUuid.getUUIDfrom16BitCode(code)) != null
            }
            Observable.fromIterable(present)
                .concatMapSingle { code ->
                    connection.readCharacteristic(CompatBluetoothUuid.getUUIDfrom16BitCode(code))
                        .map { code to ByteUtil.bytesToString(it).trim { c -> c <= ' ' } }
                }
                .toList()
                .map { it.toMap() }
        }

    @JvmStatic
    fun findRxCharacteristic(connection: RxBleConnection, uuid: UUID): Single<BluetoothGattCharacteristic> =
        connection.getCharacteristic(uuid)

    /** The characteristic's values, by notification or else by indication. */
    @JvmStatic
    fun setupCharacteristic(connection: RxBleConnection, characteristic: BluetoothGattCharacteristic): Observable<ByteArray> =
        when {
            // Notify is chosen over indicate when both are set; the outer Observable emits once
            // the subscription is in place, and flatMap turns it into the raw values.
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 -> connection.setupNotification(characteristic)
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0 -> connection.setupIndication(characteristic)
            else -> Observable.error(Throwable("Characteristic does not have valid properties"))
        }.flatMap { it }

    @JvmStatic
    fun setupCharacteristic(connection: RxBleConnection, uuid: UUID): Observable<ByteArray> =
        findRxCharacteristic(connection, uuid).flatMapObservable { setupCharacteristic(connection, it) }

    /** Notifications set up without waiting for the descriptor write, for devices that never confirm it. */
    @JvmStatic
    fun setupRxNotificationCompat(connection: RxBleConnection, uuid: UUID): Observable<Observable<ByteArray>> =
        connection.setupNotification(uuid, NotificationSetupMode.COMPAT)

    @JvmStatic
    fun canWriteSIGCurrentTime(services: RxBleDeviceServices): Boolean = canWrite(services, CURRENT_TIME)

    @JvmStatic
    fun canWriteSIGDateTime(services: RxBleDeviceServices): Boolean = canWrite(services, DATE_TIME)

    /**
     * If the device lacks this characteristic the returned Single fails, so canWriteSIGCurrentTime
     * is the check to make first.
     */
    @JvmStatic
    fun writeSIGCurrentTime(connection: RxBleConnection): Single<ByteArray> =
        connection.writeCharacteristic(CURRENT_TIME, BLEStandard.CurrentTimeService.getCurrentTime())

    @JvmStatic
    fun writeSIGDateTime(connection: RxBleConnection, date: Date): Single<ByteArray> =
        connection.writeCharacteristic(DATE_TIME, BLEStandard.DateTime.get(date))

    /**
     * Searches every discovered service, not just the time service, and accepts either write
     * property; a characteristic that exists but is read-only gives false.
     */
    private fun canWrite(services: RxBleDeviceServices, uuid: UUID): Boolean =
        services.bluetoothGattServices.any { service ->
            service.getCharacteristic(uuid)?.let {
                it.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
            } ?: false
        }
}
