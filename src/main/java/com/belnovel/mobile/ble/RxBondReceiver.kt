package com.belnovel.mobile.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter

import com.belnovel.mobile.BelnovelMobile

import io.reactivex.Completable

/**
 * Returns a Completable that finishes once this device reports BOND_BONDED, failing with
 * InvalidPermissions when Bluetooth access is refused.
 */
@SuppressLint("MissingPermission", "CheckResult")
fun BluetoothDevice.createRxBond(
    context: Context = BelnovelMobile.getApplicationContext(),
    retries: Long = 1
): Completable {
    try {
        // if we're already bonded can skip bonding.
        if (this.bondState == BluetoothDevice.BOND_BONDED) {
            // Already bonded, so no receiver is registered and no pairing request is sent.
            return Completable.complete()
        }
    } catch (exe: SecurityException)  {
        return Completable.error(BelnovelBluetoothException(
            BluetoothError.InvalidPermissions, cause = exe
        ))
    }

    return Completable.create { emitter ->
        //don't act if subscription was dropped because otherwise we'd keep sending pairing requests...
        if (emitter.isDisposed) {
            return@create
        }
        // create our receiver but pass the device in so that we don't accidently process a broadcast from another device
        val receiver = RxBondingReceiver(this, emitter)
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        }
        // Registered before createBond so a fast bond state change is not missed.
        context.registerReceiver(receiver, filter)
        try {
            if (!this.createBond() && this.bondState != BluetoothDevice.BOND_BONDING) {
                emitter.onError(BelnovelBluetoothException(BluetoothError.PairingFailure, "Bonding could not be started"))
            }
        }  catch (exe: SecurityException) {
            emitter.onError(
                BelnovelBluetoothException(
                    BluetoothError.InvalidPermissions, cause = exe
                )
            )
        }


        // the receiver completes the emitter; unregister it once the subscription ends
        emitter.setCancellable {
            context.unregisterReceiver(receiver)
        }

    }.retry(retries)
}
