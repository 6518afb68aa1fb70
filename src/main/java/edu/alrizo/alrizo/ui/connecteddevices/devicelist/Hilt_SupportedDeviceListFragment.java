/*
 * Injects dependencies into the supported-device list fragment when it attaches, and routes its
 * Context and LayoutInflater through Hilt's fragment context wrapper. Both onAttach overloads
 * create the wrapper before they call inject(), and the injected flag makes injection run at most
 * once. getContext() returns the wrapper instead of the host context. It returns null only when
 * the host context is null and the context fix is not disabled.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist;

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

public abstract class Hilt_SupportedDeviceListFragment extends BaseNavigationFragment {
   public ContextWrapper contextWrapper;
   public boolean fragmentGetContextFixDisabled;
   public boolean injected = false;

   public Hilt_SupportedDeviceListFragment() {
   }

   @Override
   @CallSuper
   public void onAttach(Context context) {
      super.onAttach(context);
      this.ensureContextWrapper();
      this.inject();
   }

   @Override
   @CallSuper
   @MainThread
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      boolean sameActivity;
      // Once a wrapper exists, its activity must be the one passed in; a fragment reattached to a
      // different activity makes checkState throw.
      if (this.contextWrapper != null && FragmentComponentManager.findActivity(this.contextWrapper) != activity) {
         sameActivity = false;
      } else {
         sameActivity = true;
      }

      Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.ensureContextWrapper();
      this.inject();
   }

   /**
    * The wrapper and the fix flag are set together, only on the first call; later calls keep the
    * first wrapper.
    */
   private void ensureContextWrapper() {
      if (this.contextWrapper == null) {
         this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.fragmentGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   @Override
   public Context getContext() {
      Context context;
      if (super.getContext() == null && !this.fragmentGetContextFixDisabled) {
         context = null;
      } else {
         this.ensureContextWrapper();
         context = this.contextWrapper;
      }

      return context;
   }

   @Override
   public void inject() {
      // The flag makes repeated onAttach calls harmless, because the component injects only once
      // per instance.
      if (!this.injected) {
         this.injected = true;
         ((SupportedDeviceListFragment_GeneratedInjector)((GeneratedComponentManagerHolder)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSupportedDeviceListFragment((SupportedDeviceListFragment)UnsafeCasts.unsafeCast(this));
      }

   }

   @Override
   public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
      LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
      // Cloning the inflater over a wrapper gives views inflated by this fragment the fragment's
      // component as their context.
      inflater = inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
      return inflater;
   }
}
