/*
 * Hilt entry point in the activity component; its one method fills the injected members of a
 * ChooseDeviceActivity.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ChooseDeviceActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ChooseDeviceActivity_GeneratedInjector {
  /**
   * Called from Hilt_ChooseDeviceActivity.inject, whose injected flag keeps it to one call per
   * activity.
   */
  void injectChooseDeviceActivity(ChooseDeviceActivity chooseDeviceActivity);
}
