/*
 * Injects HealthRecordSecondaryActivity's fields once a context becomes available. The constructor
 * registers a listener that calls inject, and the injected flag keeps any later call from
 * injecting again.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_HealthRecordSecondaryActivity extends BaseActivity {
  public boolean injected = false;

  public Hilt_HealthRecordSecondaryActivity() {
    // Registered in the constructor so the listener is in place before onCreate, which is when
    // ComponentActivity reports that the context is available.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_HealthRecordSecondaryActivity.this.inject();
      }
    });
  }

  @Override
  public void inject() {
    if (!injected) {
      injected = true;
      ((HealthRecordSecondaryActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectHealthRecordSecondaryActivity(UnsafeCasts.<HealthRecordSecondaryActivity>unsafeCast(this));
    }
  }
}
