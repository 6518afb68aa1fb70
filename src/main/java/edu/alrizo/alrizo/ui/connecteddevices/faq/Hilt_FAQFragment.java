/*
 * Base class for FAQFragment that injects its Hilt fields on attach and routes its context and
 * layout inflater through Hilt's fragment context wrapper. Each onAttach overload makes sure the
 * wrapper exists before calling inject(). The injected flag keeps injection to one run, and the
 * wrapper is built once and then cached.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq;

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

public abstract class Hilt_FAQFragment extends BaseNavigationFragment {
  public ContextWrapper contextWrapper;

  public boolean fragmentGetContextFixDisabled;

  public boolean injected = false;

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    inject();
  }

  @Override
  @CallSuper
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // Once a wrapper exists, the fragment may only reattach to the same activity. A different
    // activity fails this check and throws, so these fragments cannot be retained.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContextWrapper();
    inject();
  }

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // With no base context, getContext() returns null as a plain Fragment would. If the fix flag
    // is disabled, the cached wrapper is still handed out instead.
    if (super.getContext() == null && !fragmentGetContextFixDisabled) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public void inject() {
    if (!injected) {
      injected = true;
      ((FAQFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectFAQFragment(UnsafeCasts.<FAQFragment>unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated by this fragment get the Hilt wrapper as their context rather than the bare
    // one.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
