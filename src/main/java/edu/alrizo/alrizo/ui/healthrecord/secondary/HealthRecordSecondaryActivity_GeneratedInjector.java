/*
 * Declares the entry point Hilt installs in the activity component so that
 * Hilt_HealthRecordSecondaryActivity.inject can hand the activity to that component for field
 * injection.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HealthRecordSecondaryActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface HealthRecordSecondaryActivity_GeneratedInjector {
  void injectHealthRecordSecondaryActivity(HealthRecordSecondaryActivity healthRecordSecondaryActivity);
}
