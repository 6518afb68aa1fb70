package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanRecord
import com.belnovel.mobile.record.Unit
import java.math.BigDecimal

/**
 * Scale Controller reads values from advertised packets
 *
 * The weight is parsed from the manufacturer specific data of the scan record,
 * found under the manufacturer id of the config.
 *
 * Index    [0 .. 5, 6,     7,  8]
 * Decode   [...,    Units, b2, b3]
 *
 * Units     = Number that tells the pounds, stones, or kg measurement
 * b2, b3    = Weight bytes, XORed with the configured value
 *
 * @param peripheralScanner Tool to filter peripheral scans for peripheral specific data
 * @param device Instance of the peripheral device this controller should target
 * @param peripheral Contains the peripheral info and specifications for which to target this device
 * @param config Manufacturer specific settings used to read the packets
 */
class RxScaleAdvertisedController(peripheralScanner: RxBlePeripheralScanner, device: RxBleDevice, peripheral: BluetoothPeripheral, val config: RxAdvertisedReadingController.ScaleConfig): RxAdvertisedReadingController<BodyWeightMeasurement>(peripheralScanner, device, peripheral) {

    /**
     * The bytes are the manufacturer specific data, not the whole scan record. The array is
     * changed in place.
     */
    override fun parseRecord(bytes: ByteArray): BodyWeightMeasurement {
        return weightKgReadingFromData(bytes, config)
    }

    /**
     * If the manufacturer id is absent this passes null; isValid is expected to reject such scans
     * first.
     */
    override fun parseScan(scanResult: PeripheralScanResult): BodyWeightMeasurement {
        val manufacturerData = scanResult.scanRecord.manufacturerSpecificData.get(config.manufacturerId)
        return parseRecord(manufacturerData)
    }

    /**
     * A scan is accepted only if the data for the manufacturer id is at least nine bytes long and
     * the settled bit matches the config.
     */
    override fun isValid(result: PeripheralScanResult): Boolean {
        return checkScanRecord(result.scanRecord, config)
    }

    companion object {
        /**
         * @suppress
         */
        private const val MEASUREMENT_OFFSET_BYTE1 = 7
        /**
         * @suppress
         */
        private const val MEASUREMENT_OFFSET_BYTE2 = 8
        /**
         * @suppress
         */
        private const val UNITS_OFFSET = 6
        /**
         * @suppress
         */
        private const val VALID_DATA_LENGTH = 9

        /**
         * @suppress
         */
        internal fun weightKgReadingFromData(bytes: ByteArray, config: ScaleConfig): BodyWeightMeasurement {
            // XOR is applied in place, so calling this twice on the same array undoes the
            // decoding, and rawValue holds the decoded bytes rather than the received ones.
            bytes[MEASUREMENT_OFFSET_BYTE1] = (bytes[MEASUREMENT_OFFSET_BYTE1].toInt() xor config.xorValue).toByte()
            bytes[MEASUREMENT_OFFSET_BYTE2] = (bytes[MEASUREMENT_OFFSET_BYTE2].toInt() xor config.xorValue).toByte()

            // Each nibble of the two weight bytes holds one decimal digit
            val valFront = ((bytes[MEASUREMENT_OFFSET_BYTE1].toInt() and 0x0f) * 100 + ((bytes[MEASUREMENT_OFFSET_BYTE1].toInt() and 0xf0) shr 4) * 1000).toDouble()
            // With decoded bytes 0x12 and 0x34, valFront is 1*1000 + 2*100 = 1200 and valBack is
            // 3*10 + 4 = 34. The total is 1234, which kg and lb turn into 123.4.
            val valBack = (((bytes[MEASUREMENT_OFFSET_BYTE2].toInt() and 0xf0) shr 4) * 10 + (bytes[MEASUREMENT_OFFSET_BYTE2].toInt() and 0x0f)).toDouble()

            // Only bits 1 and 2 of the units byte are compared, so the config cases must be among
            // 0, 2, 4 and 6. Any other value throws.
            return when (bytes[UNITS_OFFSET].toInt() and 6) {
                config.kilogramsCase -> BodyWeightMeasurement(BigDecimal(valFront + valBack).movePointLeft(1), rawData = bytes)
                config.poundsCase -> BodyWeightMeasurement(BigDecimal(valFront + valBack).movePointLeft(1), Unit.Weight.Pounds, rawData = bytes)
                // For stones, valFront / 100 gives whole stones and valBack is pounds divided by
                // 14. For example, 1200 and 34 give 12 + 34/14 ≈ 14.43. The double is not rounded.
                config.stonesCase -> BodyWeightMeasurement(BigDecimal(valBack / 14 + valFront / 100), Unit.Weight.Stones, rawData = bytes)
                else -> throw UnsupportedOperationException("Unknown Scale Config")
            }
        }

        /**
         * @suppress
         */
        private fun checkScanRecord(scanRecord: ScanRecord, config: RxAdvertisedReadingController.ScaleConfig): Boolean {
            // The settled bit is read from the manufacturer data at index 6, the same units byte
            // used in parsing.
            return scanRecord.manufacturerSpecificData != null && scanRecord.manufacturerSpecificData.get(config.manufacturerId) != null && (scanRecord.manufacturerSpecificData.get(config.manufacturerId).size >= VALID_DATA_LENGTH && (scanRecord.manufacturerSpecificData.get(config.manufacturerId)[UNITS_OFFSET].toInt() and 1) == config.settledBitValue)
        }
    }
}
