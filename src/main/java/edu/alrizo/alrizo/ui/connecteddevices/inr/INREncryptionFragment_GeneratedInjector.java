/*
 * Entry point installed in the fragment component; casting that component to this interface gives
 * the call that fills INREncryptionFragment's injected members.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = INREncryptionFragment.class
)
@GeneratedEntryPoint
public interface INREncryptionFragment_GeneratedInjector {
  void injectINREncryptionFragment(INREncryptionFragment fragment);
}
