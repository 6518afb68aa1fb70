/*
 * Entry point installed in Hilt's activity component. Hilt_ConnectedDevicesActivity casts its
 * component to this interface and calls the method to inject the activity's fields.
 */
package edu.alrizo.alrizo.ui.connecteddevices;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ConnectedDevicesActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ConnectedDevicesActivity_GeneratedInjector {
  void injectConnectedDevicesActivity(ConnectedDevicesActivity connectedDevicesActivity);
}
