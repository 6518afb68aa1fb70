/*
 * Adds a second Hilt layer on top of BaseNavigationFragment for tab fragments, keeping its own
 * wrapper and injection flag in fields suffixed 2 so they do not collide with the parent's.
 * Because inject() is overridden, the parent's onAttach already calls this version, so tab
 * injection happens there and the later call here does nothing.
 */
package edu.alrizo.alrizo.ui;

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

public abstract class Hilt_BaseNavigationTabFragment extends BaseNavigationFragment {
    /**
     * Wraps whatever context the inherited getContext() returns, so it is separate from the
     * parent's contextWrapper.
     */
    public ContextWrapper contextWrapper2;
    public boolean fragmentGetContextFixDisabled2;
    public boolean injected2 = false;

    @Override // androidx.fragment.app.Fragment
    @MainThread
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        boolean z = true;
        // Same retained-fragment check as the parent, applied to this class's own wrapper.
        if (this.contextWrapper2 != null && FragmentComponentManager.findActivity(this.contextWrapper2) != activity) {
            z = false;
        }
        Preconditions.checkState(z, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    private void ensureContextWrapper() {
        if (this.contextWrapper2 == null) {
            this.contextWrapper2 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.fragmentGetContextFixDisabled2 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override // androidx.fragment.app.Fragment
    public Context getContext() {
        if (super.getContext() == null && !this.fragmentGetContextFixDisabled2) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper2;
    }

    @Override // edu.alrizo.alrizo.ui.Hilt_BaseNavigationFragment
    public void inject() {
        if (!this.injected2) {
            this.injected2 = true;
            ((BaseNavigationTabFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectBaseNavigationTabFragment((BaseNavigationTabFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Wraps the inflater returned up the superclass chain, which may already carry a wrapper
        // of its own.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
