/*
 * Declares the one method the activity-level Hilt component uses to inject
 * NotificationSettingsActivity; Hilt_NotificationSettingsActivity.inject reaches it by casting the
 * component to this interface.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = NotificationSettingsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface NotificationSettingsActivity_GeneratedInjector {
  void injectNotificationSettingsActivity(NotificationSettingsActivity notificationSettingsActivity);
}
