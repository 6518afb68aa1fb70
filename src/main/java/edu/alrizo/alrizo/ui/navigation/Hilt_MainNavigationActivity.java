/*
 * The constructor registers a listener that calls inject once the activity's context is available.
 * inject then casts the activity's component to MainNavigationActivity_GeneratedInjector and fills
 * MainNavigationActivity's fields.
 */
package edu.alrizo.alrizo.ui.navigation;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.activity.base.BaseNavigationActivity;

/**
 * Base that injects MainNavigationActivity's fields once a context becomes available, before
 * subclass code uses them.
 */
public abstract class Hilt_MainNavigationActivity extends BaseNavigationActivity {
  public boolean injected = false;

  public Hilt_MainNavigationActivity() {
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
    // The flag keeps a repeated context callback, or a direct call to inject, from injecting a
    // second time.
    if (!injected) {
      injected = true;
      ((MainNavigationActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMainNavigationActivity((MainNavigationActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
