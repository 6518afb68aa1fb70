/*
 * Receives Firebase push events. New tokens are saved to user preferences and then passed to the
 * base messaging service. Data messages are either handed back to that base service or turned into
 * app notifications by SchedulePushNotificationsTask. getRegistrationToken reads back the token
 * stored by onNewToken, so it returns whatever was saved most recently.
 */
package edu.alrizo.alrizo.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.task.SchedulePushNotificationsTask;
import edu.alrizo.alrizo.utility.NotificationExtensionsKt;
import edu.alrizo.alrizo.utility.UserPreferences;

import epic.mychart.android.library.api.classes.WPAPIFirebaseMessagingService;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;

public class PushNotificationService extends WPAPIFirebaseMessagingService {

    public static final String TAG = "PushNotificationService";

    // ************************************************** Overrides ***************************************************************************************

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "New Firebase Push Notification Token Received: " + token);
        UserPreferences userPreferences = new UserPreferences(this);
        // Saved before the super call, so getRegistrationToken can read it back even if the base
        // service's handling does not complete.
        userPreferences.setPrefRegistrationId(token);

        super.onNewToken(token);
    }

    /**
     * Messages with an empty data map fall through and produce nothing here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage, IWPDeepLink deepLink) {
        // Checking for Push Payload
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Firebase Message data payload: " + remoteMessage.getData());

            // Third party messages are handled by the base service
            boolean isThirdPartyMessage = NotificationExtensionsKt.isThirdPartyMessage(remoteMessage);

            // Only messages the extension marks as third party reach the base service; every other
            // data message goes to the app's own scheduling task.
            if (isThirdPartyMessage) {
                super.onMessageReceived(remoteMessage, deepLink);
            } else {
                // Calling Task to Create Push Notification and Schedule
                new SchedulePushNotificationsTask(this, remoteMessage).doInForeground();
            }
        }
    }

    // *********************************************** Public Static Methods ***********************************************************************************

    /**
     * Reads the push notification token stored in the user preferences
     *
     * @return The Push Notifications Token ID
     */
    public static String getRegistrationToken(Context context) {
        // A fresh UserPreferences is built on each call, so the value reflects what is stored at
        // call time.
        String registrationId = new UserPreferences(context).getPrefRegistrationId();
        Log.d(TAG, "Firebase Push Notification Token : " + registrationId);
        return registrationId;
    }

}
