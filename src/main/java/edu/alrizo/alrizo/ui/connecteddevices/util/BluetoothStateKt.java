package edu.alrizo.alrizo.ui.connecteddevices.util;

import android.bluetooth.BluetoothAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BluetoothStateKt {
    @NotNull
    public static final BluetoothStates checkBluetoothEnabled(@Nullable BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null) {
            return BluetoothStates.NOT_SUPPORTED;
        }
        if (bluetoothAdapter.isEnabled()) {
            return BluetoothStates.ENABLED;
        }
        return BluetoothStates.DISABLED;
    }
}
