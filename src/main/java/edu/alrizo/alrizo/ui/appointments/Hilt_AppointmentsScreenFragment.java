/*
 * Base for AppointmentsScreenFragment that wires it into Hilt. On attach it wraps the host context
 * in a component-aware wrapper and then runs member injection once through
 * AppointmentsScreenFragment_GeneratedInjector. Both getContext and the layout inflater expose
 * such a wrapper, so lookups made from this fragment resolve against the fragment component.
 */
package edu.alrizo.alrizo.ui.appointments;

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

public abstract class Hilt_AppointmentsScreenFragment extends BaseNavigationTabFragment {
  /**
   * Created on the first attach and then kept; a non-null value means wrapping has already
   * happened.
   */
  public ContextWrapper componentContext;

  public boolean fragmentGetContextFixDisabled3;

  public boolean injected8 = false;

  public Hilt_AppointmentsScreenFragment() {
  }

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
    // Rejects a second attach to a different activity, because the wrapper was built for the first
    // one; reattaching to the same activity passes.
    Preconditions.checkState(
        componentContext == null ||
            FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    inject();
  }

  public final void ensureContextWrapper() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(
          super.getContext(), /* fragment= */ this);
      // Read once, together with the wrapper; getContext uses it to decide whether the wrapper may
      // be returned while detached.
      fragmentGetContextFixDisabled3 =
          FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // While detached, super.getContext() is null; unless the fix flag is disabled, null is
    // returned instead of the old wrapper.
    if (super.getContext() == null && !fragmentGetContextFixDisabled3) {
      return null;
    }
    ensureContextWrapper();
    return componentContext;
  }

  @Override
  public void inject() {
    if (!injected8) {
      // Set before injecting, so that when both onAttach overloads call inject the members are
      // still injected only once.
      injected8 = true;
      ((AppointmentsScreenFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAppointmentsScreenFragment(UnsafeCasts.<AppointmentsScreenFragment>unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The clone is bound to a wrapper around the inflater, so views inflated through it can reach
    // the fragment component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
