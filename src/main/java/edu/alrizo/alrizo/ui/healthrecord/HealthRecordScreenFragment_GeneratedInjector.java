/*
 * Declares the entry point Hilt installs in the fragment component so that
 * Hilt_HealthRecordScreenFragment.inject can hand a HealthRecordScreenFragment to that component
 * for field injection.
 */
package edu.alrizo.alrizo.ui.healthrecord;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HealthRecordScreenFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface HealthRecordScreenFragment_GeneratedInjector {
  void injectHealthRecordScreenFragment(HealthRecordScreenFragment healthRecordScreenFragment);
}
