/*
 * Shows the notification settings screen by handing a NotificationSettingsFragment to
 * BaseActivity's loadFragment under a fixed tag, unless one with that tag already exists.
 */
package edu.alrizo.alrizo.activity.profile;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsFragment;

public class NotificationSettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment manager restores fragments when the activity is recreated, so this tag
        // lookup finds that copy and a new fragment is built only on first launch.
        NotificationSettingsFragment fragment = (NotificationSettingsFragment) getSupportFragmentManager()
                .findFragmentByTag("fragment_notification_settings");

        if(fragment == null){
            fragment = new NotificationSettingsFragment();
            loadFragment(fragment, "fragment_notification_settings");
        }
    }
}
