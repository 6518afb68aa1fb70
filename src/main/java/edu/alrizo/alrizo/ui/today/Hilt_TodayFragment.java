/*
 * Connects TodayFragment to Hilt by wrapping the host context when the fragment attaches and then
 * injecting its fields. The wrapper is made lazily by ensureContextWrapper and cached in
 * contextWrapper, so the two onAttach overloads and getContext all return the same object.
 * onGetLayoutInflater wraps the inflater in the same way, so inflated views see the fragment's
 * component.
 */
package edu.alrizo.alrizo.ui.today;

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

public abstract class Hilt_TodayFragment extends BaseNavigationFragment {
    /**
     * Set from the host context together with the wrapper; when true, getContext returns the
     * cached wrapper even though the fragment has no context.
     */
    public boolean fragmentGetContextFixDisabled;
    /**
     * Makes inject a no-op after the first call, since both onAttach overloads call it.
     */
    public boolean injected = false;
    public ContextWrapper contextWrapper;

    private void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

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
        ContextWrapper contextWrapper = this.contextWrapper;
        // Fails if a wrapper already exists for a different activity, which happens when a
        // fragment instance survives into a new host.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    @Override
    public Context getContext() {
        // A detached fragment gets null here unless the fix flag is disabled, in which case the
        // stale wrapper is returned.
        if (super.getContext() != null || this.fragmentGetContextFixDisabled) {
            ensureContextWrapper();
            return this.contextWrapper;
        }
        return null;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // The inflater's own context is wrapped, not the cached contextWrapper, so each call
        // builds a fresh wrapper.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((TodayFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectTodayFragment((TodayFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
