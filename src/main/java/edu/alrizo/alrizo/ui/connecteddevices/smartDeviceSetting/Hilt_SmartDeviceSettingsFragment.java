/*
 * Base class for SmartDeviceSettingsFragment that connects the fragment to Hilt dependency
 * injection when it attaches. Both onAttach overloads first wrap the host context once through
 * FragmentComponentManager and then call inject. inject asks the component holder for the
 * fragment's injector and fills the fragment's dependencies only once. getContext and
 * onGetLayoutInflater then hand out the wrapped context, so lookups and inflated views resolve
 * through the fragment's component instead of the bare activity.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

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

public abstract class Hilt_SmartDeviceSettingsFragment extends BaseNavigationFragment {
    public ContextWrapper contextWrapper13;
    public boolean fragmentGetContextFixDisabled8;
    public boolean injected19 = false;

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
        ContextWrapper contextWrapper13 = this.contextWrapper13;
        // Rejects a second attach to a different activity. Once the wrapper exists, the activity
        // it wraps must be the same as the new one, or checkState throws with this message.
        Preconditions.checkState(contextWrapper13 == null || FragmentComponentManager.findActivity(contextWrapper13) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    private void ensureContextWrapper() {
        if (this.contextWrapper13 == null) {
            this.contextWrapper13 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Reads the flag while the unwrapped context is still present, because getContext
            // needs it after detach.
            this.fragmentGetContextFixDisabled8 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // After detach super.getContext() is null, so unless the flag is set this returns null
        // rather than the old wrapper.
        if (super.getContext() == null && !this.fragmentGetContextFixDisabled8) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper13;
    }

    @Override
    public void inject() {
        if (!this.injected19) {
            // The flag is set before the injector call, so a repeated attach never injects a
            // second time.
            this.injected19 = true;
            ((SmartDeviceSettingsFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSmartDeviceSettingsFragment((SmartDeviceSettingsFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the inflater around a fragment-wrapped context so that inflated views see this
        // fragment's component.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }
}
