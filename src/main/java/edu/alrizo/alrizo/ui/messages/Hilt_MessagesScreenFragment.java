/*
 * Base for MessagesScreenFragment that fills its injected fields on attach and wraps its context
 * and layout inflater so lookups go through the fragment's component. Both onAttach overloads
 * create the shared wrapper before inject, and injected27 lets inject run its body once per
 * instance.
 */
package edu.alrizo.alrizo.ui.messages;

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

public abstract class Hilt_MessagesScreenFragment extends BaseNavigationTabFragment {
  public ContextWrapper componentContextWrapper;

  public boolean disableGetContextFix;

  public boolean injected27 = false;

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
    // A wrapper made for a different activity means this instance outlived its first host, so the
    // check throws instead of keeping the old activity's component.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

  private void ensureContextWrapper() {
    if (componentContextWrapper == null) {
      componentContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Read once, together with the wrapper; getContext uses it to decide what a detached
      // fragment returns.
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // When the fragment is detached and the fix is on, this returns null instead of the stale
    // wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return componentContextWrapper;
  }

  @Override
  public void inject() {
    if (!injected27) {
      injected27 = true;
      ((MessagesScreenFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMessagesScreenFragment(UnsafeCasts.<MessagesScreenFragment>unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated by the clone see the wrapped context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
