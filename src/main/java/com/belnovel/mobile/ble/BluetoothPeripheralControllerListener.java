/*
 * Declares the callbacks a BluetoothPeripheralController makes while an operation runs: when a
 * device is discovered, when the operation fails with a BelnovelBluetoothException, and when it
 * succeeds with the records read.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnovel.mobile.record.Record;

import java.util.List;

/**
 * Hears, on the main thread, how a {@link BluetoothPeripheralController} operation goes.
 */
public interface BluetoothPeripheralControllerListener {
    /**
     * Only this callback marks the device as nullable, so implementations must check it before
     * use.
     */
    void onFail(@NonNull BluetoothPeripheralController bluetoothPeripheralController,
                @NonNull BluetoothPeripheral bluetoothPeripheral,
                @Nullable BluetoothDevice bluetoothDevice,
                @NonNull BelnovelBluetoothException exception);

    /**
     * Both the matched model and the found device are non-null here.
     */
    void onPeripheralDiscovered(@NonNull BluetoothPeripheralController bluetoothPeripheralController,
                                @NonNull BluetoothPeripheral bluetoothPeripheral,
                                @NonNull BluetoothDevice bluetoothDevice);

    /**
     * @return whether the records should be submitted to the user's account
     */
    boolean onSuccess(@NonNull BluetoothPeripheralController bluetoothPeripheralController,
                      @NonNull BluetoothPeripheral bluetoothPeripheral,
                      @NonNull BluetoothDevice bluetoothDevice,
                      @NonNull List<? extends Record> records);
}
