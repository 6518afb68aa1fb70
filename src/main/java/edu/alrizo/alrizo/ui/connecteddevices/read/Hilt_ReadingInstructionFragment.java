/*
 * Gives the fragment a context wrapper tied to itself and injects it once on attach. Both onAttach
 * overloads build the wrapper before calling inject(). getContext() and onGetLayoutInflater() then
 * hand out wrapped contexts instead of the host's raw one.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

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

public abstract class Hilt_ReadingInstructionFragment extends BaseNavigationFragment {
   /**
    * Built once by ensureContextWrapper and reused; the Activity overload of onAttach checks its
    * activity against it.
    */
   public ContextWrapper contextWrapper;
   public boolean contextFixDisabled;
   public boolean injected = false;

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
      // A first attach always passes because no wrapper exists yet; re-attaching to a different
      // activity fails the state check below.
      if (this.contextWrapper == null || FragmentComponentManager.findActivity(this.contextWrapper) == activity) {
         sameActivity = true;
      } else {
         sameActivity = false;
      }

      String message = "onAttach called multiple times with different Context! Hilt Fragments should not be retained.";
      Preconditions.checkState(sameActivity, message);
      this.ensureContextWrapper();
      this.inject();
   }

   private void ensureContextWrapper() {
      if (this.contextWrapper == null) {
         this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   @Override
   public Context getContext() {
      // A null base context returns null while the fix is enabled; with the fix disabled, any
      // earlier wrapper is returned even after detach.
      if (super.getContext() == null && !this.contextFixDisabled) {
         return null;
      }
      this.ensureContextWrapper();
      return this.contextWrapper;
   }

   @Override
   public void inject() {
      if (!this.injected) {
         this.injected = true;
         ((ReadingInstructionFragment_GeneratedInjector)((GeneratedComponentManagerHolder)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectReadingInstructionFragment((ReadingInstructionFragment)UnsafeCasts.unsafeCast(this));
      }

   }

   @Override
   public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
      LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
      // Inflated views get a context wrapped around this fragment rather than the bare inflater
      // context.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }
}
