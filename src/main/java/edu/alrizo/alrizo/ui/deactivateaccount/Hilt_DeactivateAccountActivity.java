/*
 * Base class for DeactivateAccountActivity that runs Hilt injection as soon as the activity's
 * context becomes available. The constructor registers a listener that calls inject. inject
 * fetches the activity's injector from the component holder and fills its fields once.
 */
package edu.alrizo.alrizo.ui.deactivateaccount;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_DeactivateAccountActivity extends BaseActivity {
    public boolean injected = false;

    public Hilt_DeactivateAccountActivity() {
        // Registering in the constructor puts the listener in place before onCreate, so
        // dependencies are filled before subclass code runs.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_DeactivateAccountActivity.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        if (!this.injected) {
            // The flag is set before the injector call, so later calls do nothing.
            this.injected = true;
            ((DeactivateAccountActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectDeactivateAccountActivity((DeactivateAccountActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
