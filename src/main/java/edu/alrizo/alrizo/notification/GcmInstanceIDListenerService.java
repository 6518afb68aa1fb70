/*
 * When the instance ID token is refreshed, builds a TokenRegistrationTask from the settings' token
 * and device ID and executes it.
 */
package edu.alrizo.alrizo.notification;

import com.google.android.gms.iid.InstanceIDListenerService;

import unnamed.AppSettings;
import unnamed.TokenRegistrationTask;

/**
 * Service for listening for an instance ID for GCM.
 */
public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        AppSettings mSettings = new AppSettings(this);
        // Token and device ID come from two separate AppSettings instances.
        TokenRegistrationTask registrationTask = new TokenRegistrationTask(this, mSettings.getToken(),
                new AppSettings(getApplicationContext()).getDeviceId());
        registrationTask.execute();
    }
}
