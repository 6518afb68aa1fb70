/*
 * Activity that hosts SmartDeviceSettingsFragment, adding it on first creation and passing the
 * launching intent's extras to loadFragment.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import dagger.hilt.android.AndroidEntryPoint;

import org.jetbrains.annotations.Nullable;

@AndroidEntryPoint
@StabilityInferred(parameters = 1)
public final class SmartDeviceSettingsActivity extends Hilt_SmartDeviceSettingsActivity {
    public static final int $stable = 0;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        shouldFinishOnCloseResult = true;
        // Looking up the tag first stops a recreated activity, whose fragment manager restores the
        // fragment itself, from adding a second copy.
        if (((SmartDeviceSettingsFragment) getSupportFragmentManager().findFragmentByTag("fragment_smart_device_setting")) == null) {
            Bundle extras = getIntent().getExtras();
            // If the intent has no extras, nothing is loaded here.
            if (extras != null) {
                loadFragment(new SmartDeviceSettingsFragment(), "fragment_smart_device_setting", extras);
            }
        }
    }
}
