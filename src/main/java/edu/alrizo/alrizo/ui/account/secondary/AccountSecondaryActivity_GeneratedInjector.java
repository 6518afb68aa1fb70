/*
 * Hilt installs this entry point in the activity component; Hilt_AccountSecondaryActivity.inject
 * casts the component to it to inject the activity's fields.
 */
package edu.alrizo.alrizo.ui.account.secondary;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AccountSecondaryActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AccountSecondaryActivity_GeneratedInjector {
  void injectAccountSecondaryActivity(AccountSecondaryActivity accountSecondaryActivity);
}
