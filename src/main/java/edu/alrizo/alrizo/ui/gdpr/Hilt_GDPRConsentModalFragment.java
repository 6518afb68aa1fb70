/*
 * Gives the consent fragment Hilt injection on top of BaseNavigationFragment. Either onAttach
 * overload first builds a context wrapper tied to this fragment and then calls inject. inject runs
 * only once and hands the fragment to its component's entry point. getContext returns that wrapper
 * instead of the host context, and onGetLayoutInflater clones the inflater onto a wrapper, so
 * views inflated by the fragment also resolve through the fragment's component.
 */
package edu.alrizo.alrizo.ui.gdpr;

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

public abstract class Hilt_GDPRConsentModalFragment extends BaseNavigationFragment {
  /**
   * The wrapper is created on first attach and kept for the fragment's lifetime; getContext
   * returns it.
   */
  public ContextWrapper contextWrapper;

  /**
   * This flag is read together with the wrapper and decides whether getContext returns null once
   * the host context is gone.
   */
  public boolean fragmentContextFixDisabled;

  public boolean injected = false;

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
    ContextWrapper wrapper = contextWrapper;
    // If a wrapper already exists, the activity behind it must be the activity now attaching; a
    // different activity fails the state check with the given message.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      // The wrapper is built only while the field is null, so later attaches reuse the first
      // wrapper and the flag read beside it.
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      fragmentContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // When the superclass has no context, null is returned unless the fix flag is disabled; if it
    // is disabled, the call falls through and returns the wrapper.
    if (super.getContext() == null && !fragmentContextFixDisabled) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public void inject() {
    if (injected) {
      return;
    }
    injected = true;
    ((GDPRConsentModalFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectGDPRConsentModalFragment((GDPRConsentModalFragment) UnsafeCasts.unsafeCast(this));
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The superclass inflater is cloned onto a wrapper built around that inflater, so layouts
    // inflated for this fragment resolve through a context tied to the fragment.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
}
}
