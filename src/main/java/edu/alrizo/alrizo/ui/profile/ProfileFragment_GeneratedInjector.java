/*
 * Hilt entry point in the fragment component; Hilt_ProfileFragment.inject casts its component to
 * it and calls injectProfileFragment once per instance.
 */
package edu.alrizo.alrizo.ui.profile;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@OriginatingElement(topLevelClass = ProfileFragment.class)
@InstallIn({FragmentComponent.class})
public interface ProfileFragment_GeneratedInjector {
    void injectProfileFragment(ProfileFragment profileFragment);
}
