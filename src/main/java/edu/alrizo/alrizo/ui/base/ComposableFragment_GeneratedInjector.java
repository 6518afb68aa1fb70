/*
 * Entry point installed in Hilt's fragment component. Hilt_ComposableFragment casts its component
 * to this type and calls the method to inject the fragment's fields.
 */
package edu.alrizo.alrizo.ui.base;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ComposableFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ComposableFragment_GeneratedInjector {
  void injectComposableFragment(ComposableFragment composableFragment);
}
