/*
 * Fragment-component entry point that Hilt_INRPrimerFragment.inject casts the component to, in
 * order to fill INRPrimerFragment's injected members.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = INRPrimerFragment.class
)
@GeneratedEntryPoint
public interface INRPrimerFragment_GeneratedInjector {
  void injectINRPrimerFragment(INRPrimerFragment fragment);
}
