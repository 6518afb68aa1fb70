/*
 * Entry point in Hilt's fragment component. Hilt_SmartDeviceSettingsFragment.inject casts its
 * component to this interface and calls the method to fill its fields.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = SmartDeviceSettingsFragment.class)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface SmartDeviceSettingsFragment_GeneratedInjector {
    void injectSmartDeviceSettingsFragment(SmartDeviceSettingsFragment smartDeviceSettingsFragment);
}
