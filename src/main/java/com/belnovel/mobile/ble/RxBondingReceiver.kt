/*
 * Turns bond-state broadcasts for one Bluetooth device into the outcome of a Completable emitter:
 * reaching the bonded state completes it, while a bonding attempt that falls back to no bond, or
 * any unknown state, fails it with a pairing failure. Broadcasts about other devices or other
 * actions are ignored. The receiver never unregisters itself, so whoever registers it, as
 * createRxBond does, must unregister it when the subscription ends.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.belnovel.common.BelnovelLog

import io.reactivex.CompletableEmitter

class RxBondingReceiver(private val device: BluetoothDevice, private val emitter: CompletableEmitter): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // This local device shadows the field, and only its address is compared, so broadcasts
        // about any other device fall through untouched.
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        val action = intent.action
        if (device != null && device.address == this.device.address && (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action || BluetoothDevice.ACTION_ACL_DISCONNECTED == action)) {

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                // A missing state extra yields Int.MIN_VALUE, which lands in the else branch and
                // fails the emitter.
                val mode = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Int.MIN_VALUE)
                val previousMode = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Int.MIN_VALUE)

                when (mode) {
                    BluetoothDevice.BOND_BONDED -> {
                        BelnovelLog.d("${device.address} is bonded.")
                        emitter.onComplete()
                    }
                    BluetoothDevice.BOND_NONE -> {
                        BelnovelLog.w("${device.address} is not bonded.")
                        // Only a drop from bonding to none counts as a failure; a none state
                        // arriving from any other previous state is logged and leaves the emitter
                        // pending.
                        if (previousMode == BluetoothDevice.BOND_BONDING ) {
                            emitter.onError(BelnovelBluetoothException(
                                BluetoothError.PairingFailure
                            ))
                        }
                    }
                    BluetoothDevice.BOND_BONDING -> {
                        BelnovelLog.d("${device.address} is bonding.")
                    }
                    else -> {
                        BelnovelLog.d("${device.address} bonding error.")
                        emitter.onError(
                            BelnovelBluetoothException(
                        BluetoothError.PairingFailure))
                    }
                }
            } else {
                //disconnecting
                BelnovelLog.w("${device.address} bonding error. Invalid action $action")
            }
        }
    }


}
