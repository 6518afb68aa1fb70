package com.dorvofen.location.provider_managed;

import android.os.Build;

/**
 * Names this device the way the hardware configuration keys its device-specific overrides: by its
 * model, the same value the algorithm settings take as their device type.
 */
class DeviceUtils {

    private DeviceUtils() {}

    static String getDeviceName() {
        return Build.MODEL;
    }
}
