package com.belnovel.mobile.ble

import android.content.Context
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Completable

/**
 * Pairing controller for Agamatrix meters; licenseFileName defaults to "agamatrix.license" and is
 * passed to handleAuthorization when the connection is initialized.
 */
class RxBleAgamatrixPairingController(
        private val context: Context,
        device: RxBleDevice,
        peripheral: BluetoothPeripheral,
        private val licenseFileName: String = "agamatrix.license"
) : RxBluetoothSIGPairingController<Measurement>(device, peripheral) {

    override fun initialize(connection: RxBleConnection): Completable =
        handleAuthorization(context, connection, licenseFileName)

    /**
     * Time sync goes through writeCustomTime rather than the inherited updateTime.
     */
    override fun updateTime(connection: RxBleConnection): Completable {
        return writeCustomTime(connection)
    }
}
