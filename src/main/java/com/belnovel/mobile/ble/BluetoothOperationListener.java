package com.belnovel.mobile.ble;

/**
 * Hears the outcome of a {@link BluetoothOperationDriver}'s operation.
 */
public interface BluetoothOperationListener<T> {
    void onSuccess(BluetoothOperationDriver<T> driver, T result);

    void onFail(BluetoothOperationDriver<T> driver, Throwable throwable);
}
