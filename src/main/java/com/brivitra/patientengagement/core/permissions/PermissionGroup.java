package com.brivitra.patientengagement.core.permissions;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Groups of runtime permissions that features request together. A group holds only the
 * permissions that the device's Android version asks for at runtime, so it may be empty.
 */
public enum PermissionGroup {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    APPROXIMATE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    BACKGROUND_LOCATION(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION} : new String[0]),
    APPOINTMENT_ARRIVAL_LOCATION(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}),
    BLUETOOTH_BEACONS(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION}),
    BLUETOOTH_ALL(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION}),
    CAMERA(Manifest.permission.CAMERA),
    STORAGE(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0]),
    NOTIFICATION(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0]);

    private final String[] _permissions;

    PermissionGroup(String... permissions) {
        _permissions = permissions;
    }

    /**
     * @return The permissions of this group that must be granted at runtime.
     */
    @NonNull
    public String[] getPermissions() {
        return _permissions;
    }
}
