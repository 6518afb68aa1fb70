/*
 * Hilt entry point in the fragment component: Hilt_SwitchAccountFragment calls
 * injectSwitchAccountFragment on attach, guarded by injected6, to fill the fragment's fields.
 */
package edu.alrizo.alrizo.ui.account.switchAccount;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SwitchAccountFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SwitchAccountFragment_GeneratedInjector {
  void injectSwitchAccountFragment(SwitchAccountFragment switchAccountFragment);
}
