package com.belnovel.mobile.ble;

import com.belnovel.mobile.auth.PackageAccessException;
import com.polidea.rxandroidble2.RxBleDevice;

/**
 * Runs one Bluetooth operation (a pairing or a reading) against one device.
 *
 * @param <T> the operation's result
 */
public interface BluetoothOperationDriver<T> {
    BluetoothPeripheral getBluetoothPeripheral();

    RxBleDevice getBluetoothDevice();

    void cancelOperation();

    boolean operationInProgress();

    void performOperation(BluetoothOperationListener<T> listener) throws PackageAccessException;
}
