/*
 * Static device helpers. They build a Device record describing the app, the maker, the model and
 * the OS API level, and they read the auto-rotate setting and the Wi-Fi link state.
 */
package edu.alrizo.alrizo.utility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import edu.alrizo.alrizo.model.ApplicationInfo;
import edu.alrizo.alrizo.model.Device;

public class DeviceUtils {
    public static Device getDevice() {
        ApplicationInfo application = new ApplicationInfo();
        application.setId("MyAlriZo");
        application.setVersion("14.0");
        Device device = new Device();
        device.setApplication(application);
        String m = android.os.Build.MANUFACTURER;
        device.setManufacturer(m);
        String mo = android.os.Build.MODEL;
        // The model is prefixed with the maker unless it already starts with it. Maker "Acme" with
        // model "X1" gives "Acme X1", and model "Acme X1" stays "Acme X1". The check is
        // case-sensitive, so model "acme X1" becomes "Acme acme X1".
        if (!mo.startsWith(m)) {
            m += ' ' + mo;
        } else {
            m = mo;
        }
        device.setModel(m);
        device.setOperatingSystem("ANDROID");
        device.setVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));

        return device;
    }

    /**
     * A null context counts as locked. Otherwise the screen counts as locked when the auto-rotate
     * setting is 0, or is missing, since the read defaults to 0.
     */
    public static boolean isRotationLocked(Context context) {
        if (context == null) {
            return true;
        }

        int rotation = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);

        if (rotation == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWifiConnected(Context appContext) {
        if (appContext != null && appContext.getApplicationContext() != null) {
            WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Wi-Fi that is switched on but not joined to a network reports network id -1, so
                // it counts as not connected.
                return wifiInfo != null && (wifiInfo.getNetworkId() != -1);
            }
        }

        return false;
    }
}
