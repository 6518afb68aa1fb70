/*
 * Base class for PairingInstructionFragment that performs field injection at attach time and
 * supplies a context and layout inflater that carry the fragment's component. Each onAttach
 * overload sets up the wrapper before it calls inject, so the component can be resolved when
 * injection runs. After that, getContext returns the same stored wrapper, and each layout inflater
 * is cloned around a new wrapper for this fragment.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair;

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

public abstract class Hilt_PairingInstructionFragment extends BaseNavigationFragment {
  /**
   * Built lazily by ensureContextWrapper and never reset; its presence shows that this instance
   * has already been bound to a host.
   */
  public ContextWrapper componentContext;

  /**
   * Guards inject, which both onAttach overloads call, so the members are injected only once per
   * instance.
   */
  public boolean injected = false;

  public boolean getContextFixDisabled;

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
    ContextWrapper wrapper = componentContext;
    // Compares the activity behind the stored wrapper with the new one: a first attach passes
    // because the wrapper is still null, and a later attach to another activity throws.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

  // Lazily wraps the host context so Hilt can resolve the fragment component from it.
  private void ensureContextWrapper() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Captured together with the wrapper and from the same base context, so the decision made in
      // getContext does not change afterwards.
      getContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  // Before attach this returns null unless the get-context fix is disabled.
  @Override
  public Context getContext() {
    if (super.getContext() == null && !getContextFixDisabled) {
      // With no host and the fix enabled, callers get null instead of a wrapper around a missing
      // base context.
      return null;
    }
    ensureContextWrapper();
    return componentContext;
  }

  @Override
  public void inject() {
    if (!injected) {
      // Flipped before the injector call, so any repeated call made during injection returns
      // without injecting a second time.
      injected = true;
      ((PairingInstructionFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectPairingInstructionFragment((PairingInstructionFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Wraps the inflater's own context, so layouts inflated here can look up the fragment's
    // component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
