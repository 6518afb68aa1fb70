/*
 * Entry point in the fragment component; Hilt_HomeFragment.inject() casts the component to this
 * type and calls injectHomeFragment to fill HomeFragment's fields.
 */
package edu.alrizo.alrizo.ui.patient;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = HomeFragment.class
)
public interface HomeFragment_GeneratedInjector {
  void injectHomeFragment(HomeFragment homeFragment);
}
