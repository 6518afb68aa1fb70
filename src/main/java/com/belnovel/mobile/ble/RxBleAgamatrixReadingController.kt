/*
 * Blood glucose reading controller that, on connection setup, authorizes with the license file and
 * then reads settings, and that sets device time with writeCustomTime.
 */
package com.belnovel.mobile.ble

import android.content.Context
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Completable

class RxBleAgamatrixReadingController(
        val context: Context,
        device: RxBleDevice,
        peripheral: BluetoothPeripheral,
        sharedPrefsManager: BLESharedPrefsManager,
        private val licenseFilename: String = "agamatrix.license"
) : RxBluetoothSIGBloodGlucoseController(device, peripheral, sharedPrefsManager) {

    override fun RxBleConnection.initialize(): Completable =
        handleAuthorization(context, this, licenseFilename)
                .andThen(readSettings(this).ignoreElement())

    override fun RxBleConnection.updateTime(): Completable {
        return writeCustomTime(this)
    }
}
