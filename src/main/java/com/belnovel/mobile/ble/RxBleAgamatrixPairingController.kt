/*
 * Pairing controller whose connection setup runs handleAuthorization with the context and license
 * file name, and whose time update goes through writeCustomTime.
 */
package com.belnovel.mobile.ble

import android.content.Context
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Completable

class RxBleAgamatrixPairingController(
        private val context: Context,
        device: RxBleDevice,
        peripheral: BluetoothPeripheral,
        private val licenseFileName: String = "agamatrix.license"
) : RxBluetoothSIGPairingController<Measurement>(device, peripheral) {

    /**
     * The setup completes or fails exactly as the authorization step does; no other step runs
     * here.
     */
    override fun RxBleConnection.initialize(): Completable =
        handleAuthorization(context, this, licenseFileName)

    override fun RxBleConnection.updateTime(): Completable {
        return writeCustomTime(this)
    }
}
