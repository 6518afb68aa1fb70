/*
 * Entry point installed in Hilt's activity component, whose one method fills the dependencies of a
 * SmartDeviceSettingsActivity instance.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = SmartDeviceSettingsActivity.class)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface SmartDeviceSettingsActivity_GeneratedInjector {
    void injectSmartDeviceSettingsActivity(SmartDeviceSettingsActivity smartDeviceSettingsActivity);
}
