/*
 * Adapts BluetoothPeripheral's static lookups to PeripheralFactory.PeripheralBuilder, listing the
 * supported peripherals and building one from its integer id.
 */
package com.belnovel.mobile.ble;

import com.belnovel.mobile.PeripheralFactory;

import java.util.List;

class BLEPeripheralBuilder implements PeripheralFactory.PeripheralBuilder<BluetoothPeripheral> {
    public BLEPeripheralBuilder() {}

    @Override
    public List<BluetoothPeripheral> getSupportedPeripherals() {
        return BluetoothPeripheral.getSupportedPeripherals();
    }

    @Override
    public BluetoothPeripheral buildPeripheral(int peripheralId) {
        return BluetoothPeripheral.getPeripheralForID(peripheralId);
    }
}
