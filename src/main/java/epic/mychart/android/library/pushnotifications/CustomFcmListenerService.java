package epic.mychart.android.library.pushnotifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.TextUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase messaging service that receives new tokens and messages and shows notifications for them.
 */
public class CustomFcmListenerService extends FirebaseMessagingService {

    /**
     * Extra key under which onNewToken passes the new token to RegistrationIntentService.
     */
    public static String RECEIVED_FIREBASE_TOKEN = "CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN";

    /**
     * Synchronized so calls in this process get distinct ids from a stored counter that starts at
     * 0. Past Integer.MAX_VALUE the counter wraps to negative.
     */
    private static synchronized int nextNotificationId() {
        int nextId = AppPreferences.getInt("FirebaseMessagingService#PushNotificationID", 0);
        AppPreferences.putIntAsync("FirebaseMessagingService#PushNotificationID", nextId + 1);
        return nextId;
    }

    /**
     * Called when a message is received.
     *
     * @param message The RemoteMessage response processed into a FCM RemoteMessage object.
     * @see FirebaseMessagingService#onMessageReceived(RemoteMessage)
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Decryption never throws here. On any failure the original, still-encrypted message is
        // passed on to be shown.
        RemoteMessage decryptedMessage = decryptMessage(message);
        showNotification(decryptedMessage);
    }

    @Override
    public void onNewToken(String token){
        super.onNewToken(token);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra(RECEIVED_FIREBASE_TOKEN, token);
        RegistrationIntentService.enqueue(this, intent);
    }

    /**
     * Extract the data payloads from a FCM RemoteMessage response, and attempt to decrypt it. Return a FCM RemoteMessage response with the decrypted message,
     * or the original message if decryption fails.
     *
     * @param message FCM RemoteMessage response containing a data payload.
     * @return FCM RemoteMessage response with a decrypted message.
     */
    private RemoteMessage decryptMessage(RemoteMessage message) {
        try {
            JSONObject payloadDictionary = getJsonObjectPayload(message.getData().get("payload"));

            // The base64 "encapsulatedKey" is unwrapped with the stored key. The result is itself
            // base64 of the AES key used for "ePayload".
            String deviceKEK = new String(PreferenceStore.decryptOaepSha256("MyChart_ServerEncryptedKey", Base64.decode(payloadDictionary.getString("encapsulatedKey"), Base64.DEFAULT)), StandardCharsets.UTF_8);

            byte[] communicationKey = Base64.decode(deviceKEK, Base64.DEFAULT);
            String decryptedMessage = EncryptionUtil.decryptAES(payloadDictionary.getString("ePayload"), communicationKey);

            //check if message has been decrypted
            if (decryptedMessage == null) {
                // A null result is sent to the DecryptionException handler below so the failure is
                // reported.
                throw new PreferenceStore.DecryptionException();
            }

            JSONObject decryptedDictionary = new JSONObject(decryptedMessage);

            //create a copy of the original message
            RemoteMessage.Builder messageCopyBuilder = copyMessage(message);

            //attach notification payload to new decrypted message
            messageCopyBuilder.setData(mergeDetailedPayload(message.getData(), decryptedDictionary));

            return messageCopyBuilder.build();

        } catch (JSONException | NullPointerException | KeyStoreException e) {
            // Parse errors, missing fields and keystore errors fall back to the original message
            // without reporting.
            return message;
        } catch (PreferenceStore.KeyNotFoundException ex) {
            //no device key is available for decryption
            try {
                JSONObject payloadDictionary = getJsonObjectPayload(message.getData().get("payload"));
                String suffix = NotificationUtil.getSuffixAfterDash(payloadDictionary.getString("customerID"));
                // Reports the missing key with the customer ID suffix, then deletes the stored key.
                // Any error during this is swallowed.
                DetailedPushManager.notifyFailureAllOrgs(this, suffix);
                //clear the stored key
                PreferenceStore.deleteKey("MyChart_ServerEncryptedKey");

                return message;
            } catch (Exception e2) {
                return message;
            }
        } catch (PreferenceStore.DecryptionException ex) {
            //the message could not be decrypted
            try {
                JSONObject payloadDictionary = getJsonObjectPayload(message.getData().get("payload"));
                String suffix = NotificationUtil.getSuffixAfterDash(payloadDictionary.getString("customerID"));
                // Reports the decryption failure with the customer ID suffix. Any error during
                // reporting is swallowed.
                DetailedPushManager.notifyFailureOneOrg(this, suffix);

                return message;
            } catch (Exception e2) {
                return message;
            }
        }
    }

    /**
     * Helper that creates a builder populated with the fields and data of the given FCM RemoteMessage.
     *
     * @param message FCM RemoteMessage containing the original message information.
     * @return FCM RemoteMessage Builder with the new message information.
     */
    private RemoteMessage.Builder copyMessage(RemoteMessage message) {
        // The destination is a placeholder. Only message type, id, TTL, collapse key and data are
        // copied.
        RemoteMessage.Builder messageBuilder = new RemoteMessage.Builder("placeholder");

        if (message.getMessageType() != null) {
            messageBuilder.setMessageType(message.getMessageType());
        }
        if (message.getMessageId() != null) {
            messageBuilder.setMessageId(message.getMessageId());
        }
        messageBuilder.setTtl(message.getTtl());
        if (message.getCollapseKey() != null) {
            messageBuilder.setCollapseKey(message.getCollapseKey());
        }

        //populate with the original message data
        messageBuilder.setData(message.getData());

        return messageBuilder;
    }

    /**
     * Helper to determine if a message is a VirtualCare or CareCompanion notification.
     *
     * @param source From what type of notification is coming from (e.g. CareCompanion, VirtualCare#Short_Name_Used_in_Push_Notification ...)
     *
     * @return True if message is a VirtualCare or CareCompanion notification.
     */
    private boolean isVirtualCareNotification(String source) {
        boolean isCareCompanionNotification = TextUtil.equalsIgnoreCase(source, "CareCompanion");
        // Matches "CareCompanion" or any source whose part before "#" is "VirtualCare", for
        // example "VirtualCare#Visit". A null source would throw, but getNotificationSource never
        // returns null.
        return TextUtil.equalsIgnoreCase(source.split("#")[0], "VirtualCare") || isCareCompanionNotification;
    }

    /**
     * Helper to attach the decrypted payload to the original message
     *
     * @param messageData RemoteMessage data containing the encrypted payload.
     * @param decryptedPayload Decrypted payload containing the message.
     * @return RemoteMessage data with the original payload replaced by the decrypted payload.
     * @throws JSONException If a required field is missing from the payloads.
     */
    private Map<String, String> mergeDetailedPayload(Map<String, String> messageData, JSONObject decryptedPayload) throws JSONException {
        // These fields are read before the payload check, so a missing detailedSubject or
        // detailedBody throws even when there is no payload.
        String detailedSubject = decryptedPayload.getString("detailedSubject");
        String detailedBody = decryptedPayload.getString("detailedBody");
        String deeplink = decryptedPayload.optString("deeplink");

        String encryptedPayload = messageData.get("payload");
        if (encryptedPayload == null) {
            return messageData;
        }

        JSONObject newPayload = new JSONObject(encryptedPayload);

        //remove the encrypted payload
        newPayload.remove("ePayload");
        newPayload.remove("encapsulatedKey");

        //add new detailed notifications into payload
        newPayload.put("messageTitle", detailedSubject);
        newPayload.put("alert", detailedBody);
        if (!StringUtils.isNullOrWhiteSpace(deeplink)) {
            newPayload.put("deeplink", deeplink);
        }

        // Writes into messageData itself and returns that same map.
        messageData.put("payload", newPayload.toString());
        return messageData;
    }

    /**
     * Return the string of notification source if it exists
     *
     * @param payloadDictionary Original payload containing all data needed for a notification process
     *
     * @return String representation of where the notification came from.
     * @throws JSONException If the source cannot be read.
     */
    private String getNotificationSource(JSONObject payloadDictionary) throws JSONException {
        // isNull is true for both a missing key and JSON null, and either case gives "".
        if (!payloadDictionary.isNull("notificationSource")) {
            return payloadDictionary.getString("notificationSource");
        } else {
            return "";
        }
    }

    /**
     * Returns the notification channel id based on the notification source
     * @param source String representation of what notification source to get a channel id for.
     *
     * @return String representation of the notification channel id.
     */
    private String getNotificationChannelId(String source) {
        String notificationChannelID;
        // VirtualCare, CareCompanion and "Tasks" sources go to the to-do channel. Everything else
        // goes to the general channel.
        if (isVirtualCareNotification(source) || StringUtils.contains(source, "#", "Tasks", false)) {
            notificationChannelID = NotificationUtil.ensureTodoChannel(getApplicationContext());
        } else {
            notificationChannelID = NotificationUtil.ensureGeneralChannel(getApplicationContext());
        }
        return notificationChannelID;
    }

    /**
     * Extract the payloads from a FCM RemoteMessage response and send a notification to the device.
     *
     * @param message FCM RemoteMessage response containing a data payload. This object is also where the JSON data is extracted.
     * @see FirebaseMessagingService#onMessageReceived(RemoteMessage)
     */
    private void showNotification(RemoteMessage message) {
        try {
            // Extract data from the JSON
            JSONObject payloadDictionary = getJsonObjectPayload(message.getData().get("payload"));

            String title;
            if (payloadDictionary.isNull("messageTitle")) {
                title = MyChartManager.getApplicationName(this);
            } else {
                title = payloadDictionary.getString("messageTitle");
            }

            String alert;
            alert = payloadDictionary.getString("alert");

            // Android normally runs with assertions disabled, so these checks usually do not
            // execute. If enabled, a failure is caught below.
            assert (!StringUtils.isNullOrWhiteSpace(title));
            assert (!StringUtils.isNullOrWhiteSpace(alert));
            assert (!StringUtils.isNullOrWhiteSpace(NotificationUtil.getSuffixAfterDash(payloadDictionary.getString("customerID"))));

            // The id is used up before the source and channel lookups, so a later failure leaves a
            // gap in the ids.
            int notificationId = nextNotificationId();

            String source = getNotificationSource(payloadDictionary);
            if (isVirtualCareNotification(source)) {
                //Notify listeners that a notification was received
                BroadcastManager.sendLocalBroadcast(getApplicationContext(),
                        "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION");
            }

            String channelId = getNotificationChannelId(source);
            sendNotification(title, alert, notificationId, channelId, message);
        } catch (AssertionError | Exception exception) {
            Log.e("PayloadException", exception.toString());
        }
    }

    /**
     * Helper to get a JSON object from a string.
     * @throws JSONException This exception is possible if the payload data fails to parse to a JSON object.
     */
    public JSONObject getJsonObjectPayload(String payload) throws JSONException {
        return new JSONObject(payload);
    }

    /**
     * Generate a notification for the given message.
     *
     * @param title               Title from the JSONObject.
     * @param body                Body from the JSONObject.
     * @param notificationChannel Notification channel ID to create notification under.
     */
    public void sendNotification(String title, String body, int notificationId, String notificationChannel, RemoteMessage message) {
        // FLAG_ONE_SHOT lets the notification's PendingIntent be used only once.
        NotificationUtil.notifyRemoteMessage(this, notificationChannel, notificationId, PendingIntent.FLAG_ONE_SHOT, title, body, message);
    }
}
