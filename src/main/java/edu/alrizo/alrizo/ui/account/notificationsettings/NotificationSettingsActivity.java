/*
 * Hosts the notification settings screen. On creation, it adds a NotificationSettingsFragment
 * under the tag "fragment_notification_settings" unless the fragment manager already holds one.
 * The launching intent's extras are passed to loadFragment as the fragment's arguments.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentManager;

import dagger.hilt.android.AndroidEntryPoint;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(
   parameters = 1
)
@AndroidEntryPoint
public final class NotificationSettingsActivity extends Hilt_NotificationSettingsActivity {
   public static final int $stable = 0;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Sets shouldFinishOnCloseResult, a field inherited from BaseActivity, to true for this
      // screen.
      this.shouldFinishOnCloseResult = true;
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      // A fragment restored under this tag, for example after recreation, is reused, so no second
      // copy is added.
      if ((NotificationSettingsFragment) fragmentManager.findFragmentByTag("fragment_notification_settings") == null) {
         NotificationSettingsFragment notificationSettingsFragment = new NotificationSettingsFragment();
         String tag = "fragment_notification_settings";
         Bundle extras = this.getIntent().getExtras();
         // Null extras become an empty Bundle, so loadFragment never receives null.
         this.loadFragment(notificationSettingsFragment, tag, extras == null ? new Bundle() : extras);
      }

   }
}
