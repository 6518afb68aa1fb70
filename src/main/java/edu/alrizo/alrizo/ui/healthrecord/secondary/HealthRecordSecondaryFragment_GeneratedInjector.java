/*
 * Declares the entry point Hilt installs in the fragment component so that
 * Hilt_HealthRecordSecondaryFragment.inject can hand the fragment to that component for field
 * injection.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HealthRecordSecondaryFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface HealthRecordSecondaryFragment_GeneratedInjector {
  void injectHealthRecordSecondaryFragment(HealthRecordSecondaryFragment healthRecordSecondaryFragment);
}
