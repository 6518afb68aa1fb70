/*
 * Entry point, installed in the fragment component, through which Hilt_PreLoginFragment's inject
 * fills PreLoginFragment's injected fields.
 */
package edu.alrizo.alrizo.ui.login.prelogin;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PreLoginFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface PreLoginFragment_GeneratedInjector {
  void injectPreLoginFragment(PreLoginFragment preLoginFragment);
}
