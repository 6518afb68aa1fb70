/*
 * Injects AccountSecondaryFragment through the fragment component when it attaches, and gives
 * getContext and the layout inflater wrappers tied to that component, so views the fragment
 * inflates can be injected too. The context wrapper is built on the first attach and reused after
 * that.
 */
package edu.alrizo.alrizo.ui.account.secondary;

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
 * Base that injects AccountSecondaryFragment on attach and hands out a context wrapper tied to the
 * fragment component.
 */
public abstract class Hilt_AccountSecondaryFragment extends BaseNavigationFragment {
  /**
   * Null until the first attach; after that it wraps the host context for the rest of the
   * fragment's life.
   */
  public ContextWrapper componentContext;

  public boolean contextFixDisabled;

  public boolean injected5 = false;

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    inject();
  }

  @MainThread
  @CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // The saved wrapper points at the first activity, so a second attach to a different activity
    // fails here instead of keeping a stale context.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

  private void ensureContextWrapper() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Once detached, super.getContext() is null: with the fix enabled this returns null as a plain
    // fragment would, while with contextFixDisabled true it still returns the old wrapper.
    if (super.getContext() == null && !contextFixDisabled) {
      return null;
    }
    ensureContextWrapper();
    return componentContext;
  }

  @Override
  public void inject() {
    // Both onAttach overloads call inject, so this flag keeps the injection to a single run.
    if (!injected5) {
      injected5 = true;
      ((AccountSecondaryFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAccountSecondaryFragment((AccountSecondaryFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // cloneInContext keeps the inflater's settings but gives inflated views the component's
    // wrapper as their context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
