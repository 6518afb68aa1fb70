package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.common.BelnovelLog
import io.reactivex.Observable

/**
 * Basic reading controller. Listens for notifications of the peripheral's characteristic
 * and parses each of them with [inParser], skipping records that fail to parse
 *
 * @param bluetoothDevice Instance of the peripheral device this controller should target
 * @param bluetoothPeripheral Contains the peripheral info and specifications for which to target this device
 */
open class RxSimpleSIGReadingController<IN : BLEStandard.Measurement, T : Measurement>(
        bluetoothDevice: RxBleDevice,
        bluetoothPeripheral: BluetoothPeripheral,
        val inParser: (ByteArray) -> IN,
        predicate: (IN) -> Boolean = { it.isValid() },
        parser: (IN) -> T,
        measurementFilter: (T) -> Boolean = {true}
): RxBluetoothSIGReadingController<IN, T>(bluetoothDevice, bluetoothPeripheral, predicate, parser, measurementFilter) {

    // Each notification is parsed on its own. A failed parse is logged and dropped, so one bad
    // packet does not end the stream.
    override fun registerForMeasurements(connection: RxBleConnection): Observable<Observable<IN>> {
        // QUICK_SETUP reports the notification observable as soon as setup starts, which can be
        // before the descriptor write is confirmed.
        return setupCharacteristic(connection, bluetoothPeripheral.characteristic, NotificationSetupMode.QUICK_SETUP).map { n -> n.flatMap {
            val record = try {
                inParser(it)
            } catch (ex: Exception) {
                BelnovelLog.w("Failed to parse record")
                null
            }
            // inParser can't return null here; null only stands for a caught exception.
            if(record == null) {
                Observable.empty()
            } else {
                Observable.just(record)
            }
        }}
    }
}
