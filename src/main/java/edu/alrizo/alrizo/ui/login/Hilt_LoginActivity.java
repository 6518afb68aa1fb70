/*
 * Base class for LoginActivity that fills its injected fields once the activity's context becomes
 * available. The constructor registers a context listener. When that listener fires, inject casts
 * this activity to its component holder, treats the component as a LoginActivity_GeneratedInjector
 * and asks it to inject this LoginActivity.
 */
package edu.alrizo.alrizo.ui.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_LoginActivity extends BaseActivity {
  public boolean injected = false;

  public Hilt_LoginActivity() {
    super();
    addContextListener();
  }

  private void addContextListener() {
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void inject() {
    // The flag turns repeat calls into no-ops, so a second context callback does not inject twice.
    if (!injected) {
      injected = true;
      ((LoginActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this))
          .generatedComponent()).injectLoginActivity(UnsafeCasts.<LoginActivity>unsafeCast(this));
    }
  }
}
