/*
 * Base class for AlertsActivity that injects the activity's fields once it has a context. It
 * fetches the activity's component and calls the injector declared for it.
 */
package edu.alrizo.alrizo.ui.alerts;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_AlertsActivity extends BaseActivity {
  public boolean injected = false;

  public Hilt_AlertsActivity() {
    super();
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void inject() {
    // The flag is set before injecting, so a repeated callback or a re-entrant call leaves the
    // fields as first injected.
    if (!injected) {
      injected = true;
      ((AlertsActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this))
          .generatedComponent()).injectAlertsActivity(
          ((AlertsActivity) UnsafeCasts.unsafeCast(this)));
    }
  }
}
