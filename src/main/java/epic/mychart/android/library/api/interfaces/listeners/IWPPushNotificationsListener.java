package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.enums.WPAPIPushNotificationsStatus;
import epic.mychart.android.library.api.enums.WPAPISetPushNotificationsStatusResult;

/**
 * Interface for setting or getting push notifications statuses.
 * @see IWPPushNotificationsListener#onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus)
 * @see IWPPushNotificationsListener#onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult)
 */
public interface IWPPushNotificationsListener {
    /**
     * Called when getting an {@link WPAPIPushNotificationsStatus} is successful or fails.
     * Note: If a failure occurs, this will return {@link WPAPIPushNotificationsStatus#Unresolved}.
     *
     * @param status The status result of the push notifications at the time that the status is requested.
     */
    void onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus status);

    /**
     * Called when setting an {@link WPAPIPushNotificationsStatus} succeeds or fails.
     * @param result The result of setting an {@link WPAPIPushNotificationsStatus}, indicating success, failure, or an indeterminant state.
     */
    void onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult result);
}
