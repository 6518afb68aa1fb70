/*
 * Declares the one method the fragment-level Hilt component uses to inject
 * NotificationSettingsFragment; Hilt_NotificationSettingsFragment.inject reaches it by casting the
 * component to this interface.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = NotificationSettingsFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface NotificationSettingsFragment_GeneratedInjector {
  void injectNotificationSettingsFragment(NotificationSettingsFragment notificationSettingsFragment);
}
