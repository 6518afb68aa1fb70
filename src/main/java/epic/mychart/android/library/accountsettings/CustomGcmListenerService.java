/*
 * Turns incoming push messages into system notifications. onMessageReceived parses the JSON string
 * under the "payload" key and requires a non-blank alert. It falls back to the application name
 * for a blank title and reduces the customer ID with extractCustomerId. When the payload's source
 * is CareCompanion, it also sends a local broadcast before showNotification displays the
 * notification with the default sound. A static counter supplies each notification's ID.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import epic.mychart.android.library.customobjects.BaseApplication;
import epic.mychart.android.library.utilities.NotificationHelper;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A subclass of GcmListenerService that adds behavior to on receiving a message
 */
public class CustomGcmListenerService extends GcmListenerService
{
    /**
     * Action of the local broadcast sent for CareCompanion messages; receivers must register for
     * this exact string.
     */
    public static String receivedCompanionNotificationAction = "CustomGcmListenerService.RECEIVED_COMPANION_NOTIFICATION";

    /**
     * Process-wide source of notification IDs, advanced once per message after its customer ID has
     * been read.
     */
    private static int notificationCount = 0;

    /**
     * Keeps the text after the last dash, e.g. "org-42" gives "42". If that part is empty, as in
     * "org-42-", it takes the text between the first and last dash, again giving "42". Otherwise,
     * as for "org" or "org-", the input comes back unchanged.
     */
    private String extractCustomerId(String notificationCustomerId)
    {
        int lastDash = notificationCustomerId.lastIndexOf('-');
        if(lastDash >= 0)
        {
            String customerId = notificationCustomerId.substring(lastDash + 1);
            if(!StringUtils.isNullOrEmpty(customerId))
            {
                return customerId;
            }
        }

        int firstDash = notificationCustomerId.indexOf('-');
        if(firstDash >= 0 && firstDash < lastDash)
        {
            String customerId = notificationCustomerId.substring(firstDash + 1, lastDash);
            if(!StringUtils.isNullOrEmpty(customerId))
            {
                return customerId;
            }
        }

        return notificationCustomerId;
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        String payload = data.getString("payload");
        if(StringUtils.isNullOrEmpty(payload))
        {
            return;
        }

        String alert;
        String title;
        String customerId;
        Integer tickleType;
        try
        {
            JSONObject json = new JSONObject(payload);
            if(!json.has("alert"))
            {
                return;
            }

            alert = json.getString("alert");
            if(StringUtils.isNullOrWhiteSpace(alert))
            {
                return;
            }

            // getString throws when messageTitle or customerID is absent, so both keys are
            // required, and the JSONException catch then drops the message.
            title = json.getString("messageTitle");
            if(StringUtils.isNullOrWhiteSpace(title))
            {
                title = BaseApplication.getApplicationName(this);
            }

            customerId = extractCustomerId(json.getString("customerID"));
            // Post-increment: the first notification gets ID 0, the next one 1.
            int notificationId = notificationCount ++;

            tickleType = null;
            if(json.has("ticklerType"))
            {
                // A non-numeric ticklerType throws NumberFormatException, which the general catch
                // turns into no notification.
                tickleType = Integer.valueOf(json.getString("ticklerType"));
            }

            if(json.has("notificationSource"))
            {
                String notificationSource = json.getString("notificationSource");
                if(!StringUtils.isNullOrWhiteSpace(notificationSource) && StringUtils.isEqual(notificationSource, "CareCompanion"))
                {
                    Intent intent = new Intent(receivedCompanionNotificationAction);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }

            showNotification(title, alert, notificationId, tickleType, customerId);
        }
        catch(JSONException e)
        {
            // Payloads that cannot be parsed are ignored.
        }
        catch(Exception e)
        {
            // Any other failure drops the notification.
        }
    }

    /**
     * Shows a notification with the default notification sound.
     */
    private void showNotification(String title, String message, int pushNotificationCount, Integer tickleType, String customerId)
    {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationHelper.showNotification(getBaseContext(), title, message, defaultSoundUri, true, pushNotificationCount, tickleType, customerId, 0x40000000);
    }

}
