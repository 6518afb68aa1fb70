package epic.mychart.android.library.api.classes;

import android.content.Context;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.interfaces.listeners.IWPPushNotificationsListener;

/**
 * @deprecated This class is deprecated.
 */
@Deprecated
public final class WPAPIAccountSettings {

    /**
     * Private constructor: the class only forwards static calls to WPAPIPushNotifications and is
     * never instantiated.
     */
    private WPAPIAccountSettings() {}

    /**
     * Gets the user's push notification status
     * @param listener A listener that will be notified of success or failure and return a boolean representing push notification status.
     * @deprecated Use WPAPIPushNotifications#getPushNotificationsStatus instead.
     */
    @Deprecated
    public static void getPushNotificationsStatus (@NonNull final IWPPushNotificationsListener listener) {
        // Pure delegation, so status results and errors come from WPAPIPushNotifications
        // unchanged.
        WPAPIPushNotifications.getPushNotificationsStatus(listener);
    }

    /**
     * Sets the user's push notification status
     * @param context The android context
     * @param listener A listener that will be notified of success or failure.
     * @param enabled Whether push notifications should be enabled.
     * @deprecated Use WPAPIPushNotifications#setPushNotificationsStatus instead.
     */
    @Deprecated
    public static void setPushNotificationsStatus (Context context, @NonNull IWPPushNotificationsListener listener, boolean enabled) {
        // Delegates with the same argument order; this wrapper adds no checks of its own.
        WPAPIPushNotifications.setPushNotificationsStatus(context, listener, enabled);
    }
}
