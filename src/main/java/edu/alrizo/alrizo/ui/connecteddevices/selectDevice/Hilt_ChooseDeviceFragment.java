/*
 * Base for ChooseDeviceFragment that injects it on attach and hands out a context wrapper built
 * for this fragment. Both onAttach overloads create the wrapper if it is missing and then call
 * inject, whose flag limits injection to one time per instance. getContext and onGetLayoutInflater
 * return contexts built around this fragment instead of the plain host context.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice;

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

public abstract class Hilt_ChooseDeviceFragment extends BaseNavigationFragment {
  public ContextWrapper contextWrapper;

  public boolean injected = false;

  @Override
  @CallSuper
  public void onAttach(final Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    inject();
  }

  @Override
  @CallSuper
  @MainThread
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // A wrapper left from an earlier attach must belong to the same activity; if it belongs to a
    // different one, the check fails with the message below.
    final boolean sameActivity = contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity;
    Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Read from the base context when the wrapper is made, then kept for later getContext calls.
      contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // With no base context, for example after detach, this returns null unless the fix flag is
    // disabled, in which case it falls through to the wrapper.
    if (super.getContext() == null && !contextFixDisabled) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  public boolean contextFixDisabled;

  @Override
  public void inject() {
    if (!injected) {
      injected = true;
      ((ChooseDeviceFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectChooseDeviceFragment(UnsafeCasts.<ChooseDeviceFragment>unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated with this clone get a context wrapper tied to this fragment instead of the
    // raw inflater context.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }
}
