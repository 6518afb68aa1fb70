/*
 * Base for HomeScreenFragment that ties Hilt injection to the fragment lifecycle. Both onAttach
 * overloads let the superclass attach first, then lazily create a component-aware ContextWrapper
 * and run inject(). getContext() hands out that wrapper instead of the raw context, and
 * onGetLayoutInflater clones the inflater so views inflated by the fragment also get a wrapped
 * context. The injected flag keeps member injection to a single run per instance, even if both
 * onAttach overloads fire.
 */
package edu.alrizo.alrizo.ui.home;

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

public abstract class Hilt_HomeScreenFragment extends BaseNavigationTabFragment {
    /**
     * Created on first attach and kept afterwards; the check in onAttach(Activity) relies on it
     * staying tied to the activity it was first made for.
     */
    public ContextWrapper contextWrapper;

    /**
     * Read from the context when the wrapper is created; decides whether getContext() returns null
     * after the base context is gone.
     */
    public boolean contextFixDisabled;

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

      // Make sure the ownership of the wrapper Context is aligned with its creator.
      final ContextWrapper wrapper = contextWrapper;
      // Fails when a wrapper made for one activity already exists and the fragment is now attached
      // to a different activity, as happens if the fragment instance is kept across activity
      // recreation.
      Preconditions.checkState(
              wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
              "onAttach called multiple times with different Context! " +
                      "Hilt Fragments" +
                      " should not be retained.");

      ensureContextWrapper();
      inject();
    }

    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // With no base context and the fix enabled, report null rather than the wrapper kept from
        // an earlier attach.
        if (super.getContext() == null && !contextFixDisabled) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public void inject() {
        if (!injected) {
            // Set before injecting so a later attach call skips the component lookup entirely.
            injected = true;
            // Casts this to the component holder to reach the fragment component, then to
            // HomeScreenFragment so the injector can set its members.
            HomeScreenFragment_GeneratedInjector injector = ((HomeScreenFragment_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent());
            HomeScreenFragment homeFragment = ((HomeScreenFragment) UnsafeCasts.unsafeCast(this));
            injector.injectHomeScreenFragment(homeFragment);
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
      LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
      // Clones the inflater onto a wrapped context so views inflated through it get a context tied
      // to this fragment.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
