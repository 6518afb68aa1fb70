/*
 * Fills PreLoginActivity's injected fields once. The constructor registers a listener, and when
 * the activity's context becomes available the listener calls inject. inject then reaches the
 * activity's component through PreLoginActivity_GeneratedInjector.
 */
package edu.alrizo.alrizo.ui.login.prelogin;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_PreLoginActivity extends BaseActivity {
  public boolean isInjected = false;

  public Hilt_PreLoginActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void inject() {
    // The flag makes any later inject call do nothing, so the fields are filled only once.
    if (!isInjected) {
      isInjected = true;
      ((PreLoginActivity_GeneratedInjector) UnsafeCasts.<GeneratedComponentManagerHolder>unsafeCast(this).generatedComponent()).injectPreLoginActivity(UnsafeCasts.<PreLoginActivity>unsafeCast(this));
    }
  }
}
