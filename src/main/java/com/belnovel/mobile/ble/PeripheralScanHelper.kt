/*
 * Turns peripheral definitions into scan filters and matches incoming scan results back to a
 * peripheral. Each filter uses the peripheral's broadcasting service UUID, with an extra
 * manufacturer-data rule for peripherals 16 and 17. A result matches when its advertised name or
 * device name fits the peripheral's pattern and one of its advertised service UUIDs contains the
 * peripheral's UUID text.
 */
package com.belnovel.mobile.ble

import android.os.ParcelUuid
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.belnovel.common.BelnovelLog
import java.util.concurrent.TimeUnit

object PeripheralScanHelper {

    fun createFilters(peripherals: Collection<BluetoothPeripheral>): List<ScanFilter> {
        return peripherals.map {
            BelnovelLog.d("Creating Filter for peripheral ${it.peripheralID}. Service UUID: ${it.broadcastingServiceUUID}")
            it.toScanFilterBuilder().build()
        }
    }

    fun mapToPeripheralResult(
        scanResult: ScanResult,
        peripherals: Collection<BluetoothPeripheral>,
    ): PeripheralScanResult? {
        // Peripherals are sorted first, so when several match, the first in their natural order
        // wins. If none match, the result is null.
        val possibles = peripherals.sorted().filter { peripheral ->
            val nameMatches =
                peripheral.matchesRegexPattern(scanResult.scanRecord.deviceName) || peripheral.matchesRegexPattern(scanResult.bleDevice.name)
            // A missing service UUID list counts as no match. The UUID check is a case-insensitive
            // substring test on the string form.
            nameMatches && (scanResult.scanRecord.serviceUuids ?: emptyList()).any {
                it.toString().contains(other = peripheral.broadcastingServiceUUID, ignoreCase = true)
            }
        }

        return possibles.map { possible ->
            PeripheralScanResult(
                peripheral = possible,
                device = scanResult.bleDevice,
                scanRecord = scanResult.scanRecord,
                callbackType = scanResult.callbackType,
                timestampMillis = TimeUnit.MILLISECONDS.convert(
                    scanResult.timestampNanos,
                    TimeUnit.NANOSECONDS
                )
            )
        }.firstOrNull()
    }

    fun BluetoothPeripheral.toScanFilterBuilder(): ScanFilter.Builder {
        val builder = ScanFilter.Builder()
        // configure service UUID
        this.broadcastingService?.let {
            builder.setServiceUuid(ParcelUuid(it))
        }
        // configure manufacturer data
        when (this.peripheralID) {
            16, 17 -> {
                val config =
                    RxScaleAdvertisedConfigFactory.getScaleConfig(this.peripheralID)
                // The mask works bit by bit and its only nonzero byte is 1 at index 6. Only the
                // lowest bit of byte 6 is compared against the settled value.
                builder.setManufacturerData(
                    config.manufacturerId,
                    // byte at index 6 carries the settled value
                    ByteArray(9) { if (it == 6) config.settledBitValue.toByte() else 0 },
                    // specifies which bits should match the above byte array, in this case we only want byte 7
                    // so our mask ends up with all 0's and a 1 in index 6
                    ByteArray(9) { if (it == 6) 1 else 0 }
                )
            }

            // default no-op
            else -> {
                /* no-op */
            }
        }

        return builder
    }

    fun ScanFilter.toNative(): android.bluetooth.le.ScanFilter {
        val builder = android.bluetooth.le.ScanFilter.Builder()

        // Service data, address and name are copied only when set.
        if (serviceDataUuid != null) {
            builder.setServiceData(serviceDataUuid, serviceData, serviceDataMask)
        }

        if (deviceAddress != null) {
            builder.setDeviceAddress(deviceAddress)
        }

        if (deviceName != null) {
            builder.setDeviceName(deviceName)
        }
        // Manufacturer data and service UUID are passed through whether or not they are set.
        return builder
            .setManufacturerData(manufacturerId, manufacturerData, manufacturerDataMask)
            .setServiceUuid(serviceUuid, serviceUuidMask)
            .build()
    }

}
