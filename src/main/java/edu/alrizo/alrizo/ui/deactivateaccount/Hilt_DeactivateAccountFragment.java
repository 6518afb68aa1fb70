/*
 * Base class for DeactivateAccountFragment that connects it to Hilt injection on attach. Either
 * onAttach overload wraps the host context once through FragmentComponentManager, then calls
 * inject. inject fills the fragment's dependencies a single time through its injector. getContext
 * and onGetLayoutInflater return the wrapped context, so lookups and inflated views resolve
 * through the fragment's component rather than the plain activity.
 */
package edu.alrizo.alrizo.ui.deactivateaccount;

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

public abstract class Hilt_DeactivateAccountFragment extends BaseNavigationFragment {
    public ContextWrapper contextWrapper14;
    public boolean fragmentGetContextFixDisabled9;
    public boolean injected20 = false;

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    @MainThread
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper14 = this.contextWrapper14;
        // A second attach to a different activity fails here. An existing wrapper must point at
        // the same activity, or checkState throws.
        Preconditions.checkState(contextWrapper14 == null || FragmentComponentManager.findActivity(contextWrapper14) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    private void ensureContextWrapper() {
        if (this.contextWrapper14 == null) {
            this.contextWrapper14 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The flag is captured while the unwrapped context exists, because getContext consults
            // it after detach.
            this.fragmentGetContextFixDisabled9 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // Once detached, super.getContext() is null, and unless the flag is set this returns null
        // instead of the old wrapper.
        if (super.getContext() == null && !this.fragmentGetContextFixDisabled9) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper14;
    }

    @Override
    public void inject() {
        if (!this.injected20) {
            // The flag is set before injecting, so repeated attaches never inject twice.
            this.injected20 = true;
            ((DeactivateAccountFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectDeactivateAccountFragment((DeactivateAccountFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // The inflater is cloned around a fragment-wrapped context so that inflated views reach
        // this fragment's component.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }
}
