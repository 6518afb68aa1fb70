/*
 * Declares the entry point the fragment component uses to inject fields into
 * SupportedDeviceListFragment; Hilt_SupportedDeviceListFragment.inject() casts its component to
 * this type and calls the single method.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
@OriginatingElement(
   topLevelClass = SupportedDeviceListFragment.class
)
public interface SupportedDeviceListFragment_GeneratedInjector {
   void injectSupportedDeviceListFragment(SupportedDeviceListFragment fragment);
}
