/*
 * Hilt entry point in the fragment component; its one method fills the injected members of a
 * ChooseDeviceFragment.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ChooseDeviceFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ChooseDeviceFragment_GeneratedInjector {
  /**
   * Called from Hilt_ChooseDeviceFragment.inject, whose injected flag keeps it to one call per
   * fragment.
   */
  void injectChooseDeviceFragment(ChooseDeviceFragment chooseDeviceFragment);
}
