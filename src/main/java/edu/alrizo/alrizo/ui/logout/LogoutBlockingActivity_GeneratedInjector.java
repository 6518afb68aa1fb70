/*
 * Entry point on the activity component; Hilt_LogoutBlockingActivity.inject() casts the component
 * to it, at most once per activity, to set the logoutHelper field.
 */
package edu.alrizo.alrizo.ui.logout;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = LogoutBlockingActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface LogoutBlockingActivity_GeneratedInjector {
  void injectLogoutBlockingActivity(LogoutBlockingActivity logoutBlockingActivity);
}
