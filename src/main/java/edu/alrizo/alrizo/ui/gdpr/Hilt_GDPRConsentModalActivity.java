/*
 * Adds Hilt field injection to the consent activity on top of BaseActivity. The constructor
 * registers a listener that calls inject once the activity's context becomes available. inject
 * then asks the activity's component for the activity entry point and injects the subclass
 * instance.
 */
package edu.alrizo.alrizo.ui.gdpr;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_GDPRConsentModalActivity extends BaseActivity {
  public boolean injected = false;

  public Hilt_GDPRConsentModalActivity() {
    // The listener is registered in the constructor so that injection happens before any lifecycle
    // code that uses the injected fields.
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
    // The injected flag is set before injecting and is never reset, so inject does its work at
    // most once, even when it is called again.
    if (injected) {
      return;
    }
    injected = true;
    ((GDPRConsentModalActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectGDPRConsentModalActivity((GDPRConsentModalActivity) UnsafeCasts.unsafeCast(this));
  }
}
