/*
 * Fragment-component entry point whose single method fills the injected members of an
 * INRPairingInstructionsFragment once the component is cast to this interface.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = INRPairingInstructionsFragment.class
)
@GeneratedEntryPoint
public interface INRPairingInstructionsFragment_GeneratedInjector {
  void injectINRPairingInstructionsFragment(INRPairingInstructionsFragment fragment);
}
