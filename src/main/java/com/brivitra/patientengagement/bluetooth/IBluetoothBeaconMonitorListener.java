package com.brivitra.patientengagement.bluetooth;

import org.jetbrains.annotations.NotNull;

/**
 * Interface used for BluetoothBeaconMonitor listeners
 */

public interface IBluetoothBeaconMonitorListener {
    /**
     * Method called when the BluetoothBeaconMonitor checks into a Bluetooth LE beacon.
     *
     * @param beacon The beacon checked into.
     */
    void didEnterBLEBeaconRegion(@NotNull BluetoothBeacon beacon);
}
