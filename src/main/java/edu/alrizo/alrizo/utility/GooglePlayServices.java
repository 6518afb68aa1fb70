/*
 * Wraps the context needed to fetch the push registration token and to check whether Google Play
 * services are usable on the device.
 */
package edu.alrizo.alrizo.utility;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import edu.alrizo.alrizo.service.PushNotificationService;

public class GooglePlayServices {
    public final Context context;
    public static final String senderId = "YOUR_SENDER_ID";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public GooglePlayServices(Context context) {
        this.context = context;
    }

    public String getRegistrationId() {
       return PushNotificationService.getRegistrationToken(context);
    }

    public boolean isAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(context);

        // Only SUCCESS counts. Services that are missing, outdated or disabled give false, even
        // when the user could fix them.
        return (statusCode == ConnectionResult.SUCCESS);
    }
}
