/*
 * Stores Bluetooth device state through StorageManager in three SharedPreferences files. The
 * known-devices file maps each address to a peripheral id, the passive file holds a string set of
 * monitored addresses and a string set of passive peripheral ids, and the anchors file maps each
 * address to an int anchor. Every write uses apply, so the in-memory value changes at once while
 * the disk write happens later.
 */
package com.belnovel.mobile.ble;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnovel.mobile.storage.StorageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BLESharedPrefsManager {
    static final String PASSIVE_PREFS_NAME = "belnovel.ble.pref";
    static final String KNOWN_DEVICES_NAME = "belnovel.devices.pref";
    static final String ANCHOR_PREFS_NAME = "belnovel.anchors.pref";
    static final String BACKGROUND_DEVICE_KEY = "background.devices";
    static final String KEY_PASSIVE_PERIPHERALS = "passivePeripherals";

    private final StorageManager storageManager;

    public BLESharedPrefsManager(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    /**
     * The address is the key and the peripheral id is the int value; getKnownDevices turns the id
     * back into a peripheral.
     */
    public void addKnownDevice(String address, BluetoothPeripheral device) {
        storageManager.getSharedPreferences(KNOWN_DEVICES_NAME)
                .edit()
                .putInt(address, device.getPeripheralID())
                .apply();
    }

    public void addMonitoredDevice(String address) {
        SharedPreferences prefs = storageManager.getSharedPreferences(PASSIVE_PREFS_NAME);
        // string sets returned by SharedPreferences must not be modified, so copy first
        Set<String> devices = new HashSet<>(prefs.getStringSet(BACKGROUND_DEVICE_KEY, new HashSet<>()));
        // Adding an address that is already present leaves the set unchanged, but the set is still
        // written back.
        devices.add(address);
        prefs.edit()
                .putStringSet(BACKGROUND_DEVICE_KEY, devices)
                .apply();
    }

    /**
     * Wipes all three files; clearAnchors wipes only the anchor file.
     */
    public void clear() {
        storageManager.getSharedPreferences(PASSIVE_PREFS_NAME)
                .edit()
                .clear()
                .apply();
        storageManager.getSharedPreferences(ANCHOR_PREFS_NAME)
                .edit()
                .clear()
                .apply();
        storageManager.getSharedPreferences(KNOWN_DEVICES_NAME)
                .edit()
                .clear()
                .apply();
    }

    public void clearAnchors() {
        storageManager.getSharedPreferences(ANCHOR_PREFS_NAME)
                .edit()
                .clear()
                .apply();
    }

    public int getAnchorForDevice(@NonNull String deviceAddress) {
        // Returns 0 for an address with no saved anchor; because saveAnchorForDevice raises
        // negatives to 0, a stored 0 and a missing entry look the same.
        return storageManager.getSharedPreferences(ANCHOR_PREFS_NAME).getInt(deviceAddress, 0);
    }

    public Map<String, BluetoothPeripheral> getKnownDevices() {
        Map<String, BluetoothPeripheral> devices = new HashMap<>();
        // Each value in this file is expected to be an int written by addKnownDevice, because of
        // the cast below.
        Map<String, ?> keyValues = storageManager.getSharedPreferences(KNOWN_DEVICES_NAME).getAll();

        for (Map.Entry<String, ?> entry : keyValues.entrySet()) {
            BluetoothPeripheral device = BluetoothPeripheral.getPeripheralForID((Integer) entry.getValue());
            // Ids that no longer map to a supported peripheral are dropped from the result but
            // stay stored.
            if (device != null) {
                devices.put(entry.getKey(), device);
            }
        }

        return devices;
    }

    public Set<String> getMonitoredDevices() {
        // Returns the set from SharedPreferences itself, so callers must not modify it.
        return storageManager.getSharedPreferences(PASSIVE_PREFS_NAME)
                .getStringSet(BACKGROUND_DEVICE_KEY, new HashSet<>());
    }

    @NonNull
    public Set<BluetoothPeripheral> getPassivePeripherals() {
        // Ids are stored as decimal strings because SharedPreferences keeps only string sets;
        // entries that fail to parse or map to no peripheral are skipped.
        Set<String> peripherals = storageManager.getSharedPreferences(PASSIVE_PREFS_NAME)
                .getStringSet(KEY_PASSIVE_PERIPHERALS, new HashSet<>());
        HashSet<BluetoothPeripheral> refPeripherals = new HashSet<>();
        for (String id : peripherals) {
            try {
                BluetoothPeripheral peripheral = BluetoothPeripheral.getPeripheralForID(Integer.parseInt(id));
                if (peripheral != null) {
                    refPeripherals.add(peripheral);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return refPeripherals;
    }

    public void removeKnownDevice(String address) {
        storageManager.getSharedPreferences(KNOWN_DEVICES_NAME)
                .edit()
                .remove(address)
                .apply();
    }

    public void removeMonitoredDevice(String address) {
        SharedPreferences prefs = storageManager.getSharedPreferences(PASSIVE_PREFS_NAME);
        // string sets returned by SharedPreferences must not be modified, so copy first
        Set<String> devices = new HashSet<>(prefs.getStringSet(BACKGROUND_DEVICE_KEY, new HashSet<>()));
        // Writes back only when the address was actually present.
        if (devices.remove(address)) {
            prefs.edit().putStringSet(BACKGROUND_DEVICE_KEY, devices).apply();
        }
    }

    public void saveAnchorForDevice(@NonNull String deviceAddress, int anchor) {
        SharedPreferences.Editor editor = storageManager.getSharedPreferences(ANCHOR_PREFS_NAME).edit();
        // Negative anchors are stored as 0; for example -5 becomes 0.
        editor.putInt(deviceAddress, Math.max(0, anchor));
        editor.apply();
    }

    /**
     * Replaces the whole stored set; null or an empty set stores an empty set. A peripheral with
     * id 7 is stored as "7".
     */
    public void setPassivePeripherals(@Nullable Set<BluetoothPeripheral> peripherals) {
        Set<String> ids = new HashSet<>();
        if (peripherals != null) {
            for (BluetoothPeripheral peripheral : peripherals) {
                ids.add(peripheral.getPeripheralID() + "");
            }
        }
        SharedPreferences.Editor editor = storageManager.getSharedPreferences(PASSIVE_PREFS_NAME).edit();
        editor.putStringSet(KEY_PASSIVE_PERIPHERALS, ids);
        editor.apply();
    }
}
