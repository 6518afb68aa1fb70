/*
 * Declares the operations on Bluetooth peripherals: the live paired list, a copy kept in
 * preferences, passive readings, device catalogues grouped by sub-navigation entry, the
 * connected-device payload and an encryption key. Stored pairings are added or removed by an int
 * vendor id together with the IdentityManager, and can be cleared in one call. Implementations
 * keep state that a setter writes and a getter returns, such as the peripheral id and the payload.
 */
package edu.alrizo.alrizo.utility.connectedDevice;

import com.belnovel.mobile.ble.BluetoothPeripheral;

import edu.alrizo.alrizo.data.model.graphql.generic.Payload;
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.SubNavigation;
import edu.alrizo.alrizo.ui.connecteddevices.PairedDevices;
import edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedPeripheral;
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.Peripheral;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConnectedDeviceManager {
    @NotNull PairedDevices getPairedDeviceList();

    @NotNull List<BluetoothPeripheral> getPairedDeviceListFromPrefs();

    void setPairedDeviceListFromPrefs();

    void storePairedPeripheralInPrefs(int vendorId, @NotNull IdentityManager identityManager);

    void removePairedPeripheralFromPrefsById(int vendorId, @NotNull IdentityManager identityManager);

    void clearPairedPeripheralFromPrefs();

    @NotNull List<BluetoothPeripheral> getPassivePeripheralList();

    void disablePassiveReading();

    int getPeripheralId();

    void setPeripheralId(int id);

    @NotNull Map<SubNavigation, List<Peripheral>> getDeviceList();

    @NotNull List<SupportedPeripheral> getSupportedDeviceList();

    void setConnectedDeviceData(@Nullable Payload connectedDeviceData);

    /**
     * Can return null, since setConnectedDeviceData accepts null.
     */
    @Nullable Payload getConnectedDeviceData();

    int getPairedDeviceCount();

    /**
     * Both reading strings are marked non-null, so pass empty text rather than null when there is
     * no value.
     */
    void updateLastReading(int peripheralId, boolean useKg, @NotNull String lastPassiveValue, @NotNull String lastPassiveValueMsr);

    void setRecentBluetoothPeripherals(@NotNull BluetoothPeripheral peripheral);

    @NotNull String getTypeOfDevices();

    @NotNull String getINREncryptionKey();

    void setINREncryptionKey(@NotNull String INREncryptionKey);

    void endBelnovelSession();
}
