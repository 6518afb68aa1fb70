package edu.alrizo.alrizo;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base that holds the singleton component and injects AlriZoApplication's fields at the start of
 * onCreate, before subclass code uses them.
 */
public abstract class Hilt_AlriZoApplication extends Application implements GeneratedComponentManagerHolder {
  public boolean injected = false;

  /**
   * The component is built on the first generatedComponent() call, with this application as its
   * context.
   */
  public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerAlriZoApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_AlriZoApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injected before super.onCreate, so the subclass's onCreate already sees its fields.
    hiltInternalInject();
    super.onCreate();
  }

  public void hiltInternalInject() {
    // Guard makes injection run at most once.
    if (!injected) {
      injected = true;
      ((AlriZoApplication_GeneratedInjector) generatedComponent()).injectAlriZoApplication(UnsafeCasts.<AlriZoApplication>unsafeCast(this));
    }
  }
}
