/*
 * Answers questions about the device's Wi-Fi, GPS and Bluetooth state by querying Android system
 * services on every call. It holds no state, so no result is cached.
 */
package com.dorvofen.location_core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class PwLocationProviderConnectivityDetector {

    public boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Counts both CONNECTED and CONNECTING as true, so a Wi-Fi link that is still being set up
     * already passes; every other state returns false. The service is looked up through the
     * application context.
     */
    public boolean isWifiConnectedOrConnecting(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiConnState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        return wifiConnState == NetworkInfo.State.CONNECTED
                || wifiConnState == NetworkInfo.State.CONNECTING;
    }

    public boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false when the device has no Bluetooth adapter, because getDefaultAdapter
        // returns null in that case.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
}
