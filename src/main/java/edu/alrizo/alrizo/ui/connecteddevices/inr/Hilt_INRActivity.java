/*
 * Base class for INRActivity that injects its Hilt fields as soon as the activity has a context.
 * The constructor registers a context-available listener, and that listener calls inject().
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_INRActivity extends BaseActivity {
  public boolean injected = false;

  public Hilt_INRActivity() {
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
    // The flag keeps injection to a single run per activity instance, even if the listener fires
    // again.
    if (!injected) {
      injected = true;
      ((INRActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectINRActivity(UnsafeCasts.<INRActivity>unsafeCast(this));
    }
  }
}
