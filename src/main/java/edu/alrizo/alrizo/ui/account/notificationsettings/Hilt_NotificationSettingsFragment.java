/*
 * Base class for NotificationSettingsFragment that performs field injection on attach and supplies
 * a wrapped context for fragment-level Hilt bindings. Each onAttach overload first ensures a
 * wrapper exists and then calls inject, which acts only once because injected4 records it.
 * getContext and onGetLayoutInflater expose wrapped contexts instead of the raw host context.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings;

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

public abstract class Hilt_NotificationSettingsFragment extends BaseNavigationFragment {
  /**
   * Built from the host context when first needed and kept for the fragment's lifetime; nothing
   * here clears it.
   */
  public ContextWrapper componentContext;

  /**
   * Captured when the wrapper is built. When true, getContext keeps returning the wrapper even
   * without a host context.
   */
  public boolean contextFixDisabled;

  public boolean injected4 = false;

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
    // Fails if a wrapper already exists for an activity other than this one, since the wrapper and
    // injected fields are tied to the first host.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

  private void ensureContextWrapper() {
    // Guard so the wrapper and the flag are set only on the first call.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Without a host context this returns null, as a plain fragment would, unless the context fix
    // is disabled.
    if (super.getContext() == null && !contextFixDisabled) {
      return null;
    }
    ensureContextWrapper();
    return componentContext;
  }

  @Override
  public void inject() {
    // injected4 prevents a second injection when both onAttach overloads fire.
    if (!injected4) {
      injected4 = true;
      ((NotificationSettingsFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectNotificationSettingsFragment((NotificationSettingsFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater over a wrapper of its own context, so inflated views can resolve
    // bindings from this fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
