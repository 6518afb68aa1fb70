/*
 * Entry point installed in the fragment component; Hilt_PairingInstructionFragment.inject casts
 * the component to it in order to fill PairingInstructionFragment's injected members.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = PairingInstructionFragment.class
)
@GeneratedEntryPoint
public interface PairingInstructionFragment_GeneratedInjector {
  void injectPairingInstructionFragment(PairingInstructionFragment fragment);
}
