package epic.mychart.android.library.api.classes;

import android.content.Context;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.interfaces.listeners.IWPPushNotificationsListener;
import epic.mychart.android.library.utilities.PushNotificationUtil;

/**
 * The MyChart public API class for managing push notifications
 * @Public
 */
public final class WPAPIPushNotifications {

    // Broadcast
    /**
     * Broadcast string representing the event when MyChart gets new community connections
     * @Public
     */
    public static final String COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE";

    /**
     * Check if pushNotifications for the current user is enabled.
     * @param listener A callback listener to return push notification status.
     * @Public
     */
    public static void getPushNotificationsStatus(@NonNull IWPPushNotificationsListener listener) {
        // Status lookup is delegated; the result arrives through the listener.
        PushNotificationUtil.getPushNotificationsStatus(listener);
    }

    /**
     * Enabled or disable push notifications for the current user.
     * @param context The Activity currently active in MyChart.
     * @param listener A callback listener to return request status.
     * @param enable Enable or disable the push notifications feature.
     * @Public
     */
    public static void setPushNotificationsStatus(Context context, @NonNull IWPPushNotificationsListener listener, boolean enable) {
        // The change is delegated and its outcome is reported through the listener.
        PushNotificationUtil.setPushNotificationsStatus(context, listener, enable);
    }
    /**
     * Holds only static members, so it is not meant to be instantiated.
     */
    private WPAPIPushNotifications() {};
}
