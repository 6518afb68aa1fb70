/*
 * Base for ProfileActivity that runs Hilt field injection once, as soon as the activity's context
 * becomes available.
 */
package edu.alrizo.alrizo.ui.profile;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import edu.alrizo.alrizo.ui.BaseActivity;

public abstract class Hilt_ProfileActivity extends BaseActivity {
    /**
     * Guards inject so the injector runs at most once per instance, even if the listener fires
     * again or inject is called directly.
     */
    public boolean injected = false;

    public Hilt_ProfileActivity() {
        // Registered in the constructor so the listener is in place before onCreate makes the
        // context available.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ProfileActivity.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((ProfileActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectProfileActivity((ProfileActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
