/*
 * Hilt entry point in the fragment component that Hilt_BaseNavigationTabFragment casts its
 * component to so it can inject a BaseNavigationTabFragment.
 */
package edu.alrizo.alrizo.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = BaseNavigationTabFragment.class)
@InstallIn({FragmentComponent.class})
@GeneratedEntryPoint
public interface BaseNavigationTabFragment_GeneratedInjector {
    void injectBaseNavigationTabFragment(BaseNavigationTabFragment baseNavigationTabFragment);
}
