/*
 * Base for SmartDeviceSettingsActivity that injects its members through Hilt. The constructor
 * registers a context-available listener, and that listener calls inject. inject casts the
 * activity to its component holder to reach the SmartDeviceSettingsActivity entry point.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_SmartDeviceSettingsActivity extends BaseActivity {
  public boolean injected = false;

  public Hilt_SmartDeviceSettingsActivity() {
    super();
    initInjector();
  }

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
    // After the first call sets the flag, later calls return without injecting again.
    if (!injected) {
      injected = true;
      ((SmartDeviceSettingsActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectSmartDeviceSettingsActivity(UnsafeCasts.<SmartDeviceSettingsActivity>unsafeCast(this));
    }
  }
}
