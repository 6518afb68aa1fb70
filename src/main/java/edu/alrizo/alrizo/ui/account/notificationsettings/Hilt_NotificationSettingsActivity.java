/*
 * Base class for NotificationSettingsActivity that runs field injection once a Context exists. The
 * constructor adds a context-available listener, and that listener calls inject, which casts the
 * activity's component and injects this activity a single time.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_NotificationSettingsActivity extends BaseActivity {
  /**
   * Set on the first injection; any later inject call then does nothing.
   */
  public boolean injected = false;

  public Hilt_NotificationSettingsActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Added during construction, so the listener is in place before the activity's context becomes
    // available.
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void inject() {
    if (!injected) {
      injected = true;
      ((NotificationSettingsActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectNotificationSettingsActivity((NotificationSettingsActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
