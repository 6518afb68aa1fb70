/*
 * Injects the activity's dependencies once a Context is available. The constructor registers a
 * listener, the listener calls inject(), and inject() gets the injector from the activity's
 * component and passes the activity to it.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_ReadInstructionActivity extends BaseActivity {
   public boolean injected = false;

   public Hilt_ReadInstructionActivity() {
      this.registerContextListener();
   }

   private void registerContextListener() {
      this.addOnContextAvailableListener(new OnContextAvailableListener() {
         @Override
         public void onContextAvailable(Context context) {
            Hilt_ReadInstructionActivity.this.inject();
         }
      });
   }

   @Override
   public void inject() {
      // The flag turns later calls into no-ops, so repeated context callbacks cannot inject twice.
      if (!this.injected) {
         this.injected = true;
         ((ReadInstructionActivity_GeneratedInjector)((GeneratedComponentManagerHolder)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectReadInstructionActivity((ReadInstructionActivity)UnsafeCasts.unsafeCast(this));
      }
   }
}
