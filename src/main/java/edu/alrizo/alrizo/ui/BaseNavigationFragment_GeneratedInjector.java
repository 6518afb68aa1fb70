/*
 * Hilt entry point in the fragment component; Hilt_BaseNavigationFragment casts its generated
 * component to this type and calls the method to inject a BaseNavigationFragment.
 */
package edu.alrizo.alrizo.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = BaseNavigationFragment.class)
@InstallIn({FragmentComponent.class})
@GeneratedEntryPoint
public interface BaseNavigationFragment_GeneratedInjector {
    void injectBaseNavigationFragment(BaseNavigationFragment baseNavigationFragment);
}
