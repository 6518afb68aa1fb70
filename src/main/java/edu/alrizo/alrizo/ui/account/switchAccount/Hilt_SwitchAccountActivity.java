/*
 * Injects the switch-account activity's fields through Hilt. The constructor registers a listener
 * that calls inject() once the activity's context becomes available, and inject() hands this
 * instance to the activity component's injector. A flag keeps injection to at most once per
 * instance.
 */
package edu.alrizo.alrizo.ui.account.switchAccount;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

/**
 * Base that injects SwitchAccountActivity's fields once a context becomes available, before
 * subclass code uses them.
 */
public abstract class Hilt_SwitchAccountActivity extends BaseActivity {
  /**
   * Set before the injector runs and never cleared, so any later inject() call does nothing.
   */
  public boolean injected = false;

  public Hilt_SwitchAccountActivity() {
    _initHiltInternal();
  }

  public final void _initHiltInternal() {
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
      ((SwitchAccountActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSwitchAccountActivity((SwitchAccountActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
