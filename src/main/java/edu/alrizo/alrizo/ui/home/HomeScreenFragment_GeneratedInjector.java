/*
 * Entry point installed in the fragment component; Hilt_HomeScreenFragment.inject() casts the
 * component to this interface and calls injectHomeScreenFragment to fill the fragment's injected
 * members.
 */
package edu.alrizo.alrizo.ui.home;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HomeScreenFragment.class
)
@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface HomeScreenFragment_GeneratedInjector {
  void injectHomeScreenFragment(HomeScreenFragment homeFragment);
}
