package epic.mychart.android.library.api.interfaces.listeners;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for getting the details of a push notification
 */
public interface IWPGetPushNotificationDetailsListener {
    /**
     * Callback to provide the details of the push notification
     * @param contents map of keys and values from the push notification
     */
    void onGetPushNotificationDetails(@Nullable Map<String,String> contents);

    /**
     * Callback if the details of a push notification could not be determined
     */
    void onFailToGetPushNotificationDetails();
}
