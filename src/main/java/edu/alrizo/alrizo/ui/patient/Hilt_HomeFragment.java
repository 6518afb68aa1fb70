/*
 * Abstract base for HomeFragment. Both onAttach overloads first build a component context wrapper
 * and then call inject(), which fires the HomeFragment_GeneratedInjector entry point at most once.
 * getContext() and onGetLayoutInflater() hand out wrappers tied to this fragment, so lookups and
 * inflated views reach its Hilt component.
 */
package edu.alrizo.alrizo.ui.patient;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseNavigationFragment;

/**
 * Hilt base class that injects the dependencies of HomeFragment
 */
public abstract class Hilt_HomeFragment extends BaseNavigationFragment {
  /**
   * Created on first attach by ensureContextWrapper and then kept; getContext returns this wrapper
   * instead of the raw base context.
   */
  public ContextWrapper componentContext;

  public boolean disableGetContextFix;

  /**
   * Set before the injector runs, so a second onAttach call never injects the fields again.
   */
  public boolean injected28 = false;

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    inject();
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = componentContext;
    // Rejects a reattach to a different activity: if a wrapper already exists, the activity it
    // wraps must be the one now attaching.
    Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    ensureContextWrapper();
    inject();
  }

  private void ensureContextWrapper() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // While detached, the base context is null, so null is returned unless the fix flag is
    // disabled, in which case the wrapper path below runs.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return componentContext;
  }

  @Override
  public void inject() {
    if (!injected28) {
      injected28 = true;
      ((HomeFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectHomeFragment(UnsafeCasts.<HomeFragment>unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater onto a wrapper built from it, so views inflated by this fragment get a
    // context linked to its component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
