/*
 * Injects HealthRecordSecondaryFragment's fields when it attaches and routes its context and
 * inflater through its Hilt fragment component. Either onAttach overload creates the context
 * wrapper on first use and then calls inject, and the injected23 flag makes injection happen once.
 * getContext and onGetLayoutInflater return wrappers bound to this fragment so lookups reach its
 * component.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary;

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

import edu.alrizo.alrizo.ui.BaseNavigationTabFragment;

public abstract class Hilt_HealthRecordSecondaryFragment extends BaseNavigationTabFragment {
  public ContextWrapper componentContextWrapper;

  public boolean disableGetContextFix;

  public boolean injected23 = false;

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
    ContextWrapper wrapper = componentContextWrapper;
    // Fails if a retained fragment is attached to a different activity than the one its wrapper
    // was built from, because its dependencies would still belong to the old activity.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

  private void ensureContextWrapper() {
    if (componentContextWrapper == null) {
      // Created only once, on the first attach. The fix flag is read from that same context and
      // reused by every later getContext call.
      componentContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // With the fix enabled, a missing host context gives null, as a plain fragment would, rather
    // than a wrapper left over from an earlier attach.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return componentContextWrapper;
  }

  @Override
  public void inject() {
    if (!injected23) {
      injected23 = true;
      ((HealthRecordSecondaryFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectHealthRecordSecondaryFragment(UnsafeCasts.<HealthRecordSecondaryFragment>unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
