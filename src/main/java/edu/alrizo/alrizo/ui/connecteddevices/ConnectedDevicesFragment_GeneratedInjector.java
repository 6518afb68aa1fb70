/*
 * Declares the hook that fills ConnectedDevicesFragment's injected fields; the fragment's base
 * class casts its component to this type and calls it.
 */
package edu.alrizo.alrizo.ui.connecteddevices;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ConnectedDevicesFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ConnectedDevicesFragment_GeneratedInjector {
  void injectConnectedDevicesFragment(ConnectedDevicesFragment connectedDevicesFragment);
}
