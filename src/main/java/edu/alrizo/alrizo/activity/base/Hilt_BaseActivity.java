/*
 * Adds Hilt field injection and lifecycle instrumentation to AppCompatActivity for BaseActivity.
 * Both constructors register a listener that calls inject once a context is available. inject
 * resolves the activity component lazily through componentManager and hands this activity to the
 * BaseActivity entry point. onCreate then links the saved state holder, and onDestroy clears it.
 * Each lifecycle and touch override reports to InstrumentationCallbacks first and then delegates
 * to super.
 */
package edu.alrizo.alrizo.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.ContentView;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base activity class that other activities can extend.
 */
public abstract class Hilt_BaseActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * Stays null unless the application hosts a Hilt component. It is set in onCreate and cleared,
   * but not nulled, in onDestroy.
   */
  public SavedStateHandleHolder savedStateHandleHolder;

  // Generated Component related variables and methods
  public volatile ActivityComponentManager componentManager;

  /**
   * Used only by componentManager to guard the one-time creation of the manager.
   */
  public final Object componentManagerLock = new Object();

  /**
   * Makes inject run the entry point only once, even if the context listener fires again.
   */
  public boolean injected = false;

  public Hilt_BaseActivity() {
    super();

    // Both constructors register the listener, so injection is wired up whichever constructor a
    // subclass uses.
    registerContextListener();
  }

  @ContentView
  public Hilt_BaseActivity(@LayoutRes int contentLayoutId) {
    super(contentLayoutId);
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

  /**
   * @return The component managing the lifecycle of the generated component for this activity.
   */
  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked locking. The unlocked read skips the lock once a manager exists. The second
    // read inside the lock stops two racing threads from each creating a manager. The volatile
    // field makes the stored manager visible to other threads.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates a new component manager. Subclasses can override this to provide a custom component manager.
   *
   * @return The component manager managing the Component that this activity provides.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    // The first call here also creates the component manager if it does not exist yet.
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the inherited factory so Hilt can build its own view models, with the inherited
    // factory as the fallback for others.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  // Injection related methods
  public void inject() {
    // The flag is set before the injector call, so a nested call to inject during injection
    // returns without injecting twice. The cast of this to BaseActivity is unchecked.
    if (!injected) {
      injected = true;
      ((BaseActivity_GeneratedInjector) generatedComponent()).injectBaseActivity(UnsafeCasts.<BaseActivity>unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Instrumentation is told before super.onCreate runs, and the holder is linked only after
    // super.onCreate returns.
    InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    InstrumentationCallbacks.onDestroyCalled(this);
    super.onDestroy();
    // The null check covers applications without a Hilt component, where the holder was never
    // assigned.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  /**
   * Fetches the saved state handle holder when the application hosts a Hilt component.
   */
  public final void initSavedStateHandleHolder() {
    // Without a Hilt application there is no holder to fetch, so the field stays null.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();

      // Extras are supplied only when the holder reports it is invalid, so a holder that is
      // already valid keeps its extras.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public void onRestart() {
    // Like the other lifecycle overrides below, this notifies instrumentation before delegating to
    // super.
    InstrumentationCallbacks.onRestartCalled(this);
    super.onRestart();
  }

  @Override
  public void onStart() {
    InstrumentationCallbacks.onStartCalled(this);
    super.onStart();
  }

  @Override
  public void onResume() {
    InstrumentationCallbacks.onResumeCalled(this);
    super.onResume();
  }

  @Override
  public void onPause() {
    InstrumentationCallbacks.onPauseCalled(this);
    super.onPause();
  }

  @Override
  public void onStop() {
    InstrumentationCallbacks.onStopCalled(this);
    super.onStop();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent motionEvent) {
    // Returns super's result unchanged, so instrumentation never consumes or alters touch
    // handling.
    InstrumentationCallbacks.dispatchTouchEventCalled(this, motionEvent);
    return super.dispatchTouchEvent(motionEvent);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);
    super.onConfigurationChanged(newConfig);
  }
}
