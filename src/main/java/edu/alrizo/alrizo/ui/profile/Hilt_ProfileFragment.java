/*
 * Connects ProfileFragment to Hilt: on attach it wraps the host context in a component-aware
 * ContextWrapper and injects the fragment's fields once. getContext and onGetLayoutInflater expose
 * that wrapper, so views and lookups made through the fragment reach its Hilt component.
 * ensureContextWrapper builds the wrapper lazily and caches it, so both attach overloads and
 * getContext share one instance.
 */
package edu.alrizo.alrizo.ui.profile;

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

public abstract class Hilt_ProfileFragment extends BaseNavigationFragment {
    /**
     * Read once from the host context when the wrapper is built; when true, getContext keeps
     * returning the wrapper after the fragment is detached.
     */
    public boolean fragmentGetContextFixDisabled;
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
        // A fragment that already holds a wrapper may only be reattached to the same activity;
        // attaching it to a different one, as a retained fragment would be, fails this check.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    @Override
    public Context getContext() {
        // Returns null once super.getContext is null, as for a detached fragment, unless the fix
        // flag is disabled.
        if (super.getContext() != null || this.fragmentGetContextFixDisabled) {
            ensureContextWrapper();
            return this.contextWrapper;
        }
        return null;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the inflater into a wrapper around it, so views inflated for this fragment
        // resolve through its component.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((ProfileFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectProfileFragment((ProfileFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
