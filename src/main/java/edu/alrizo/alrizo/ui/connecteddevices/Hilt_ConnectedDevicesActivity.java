/*
 * Injects ConnectedDevicesActivity's fields through Hilt. The constructor adds a context-available
 * listener that calls inject(), and inject() passes this instance to the activity component's
 * injector. The injected flag stops a second injection.
 */
package edu.alrizo.alrizo.ui.connecteddevices;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

/**
 * Base for ConnectedDevicesActivity that injects it once a context becomes available.
 */
public abstract class Hilt_ConnectedDevicesActivity extends BaseActivity {
  public boolean injected = false;

  public Hilt_ConnectedDevicesActivity() {
    super();
    initInjector();
  }

  /**
   * Runs from the constructor, so the listener is in place before the context becomes available.
   * That listener is the only place here that starts injection.
   */
  private void initInjector() {
    addOnContextAvailableListener(
    		new OnContextAvailableListener() {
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
      ((ConnectedDevicesActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectConnectedDevicesActivity(UnsafeCasts.<ConnectedDevicesActivity>unsafeCast(this));
    }
  }
}
