package epic.mychart.android.library.personalize;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;

/**
 * A static class that contains some convenience functions for dealing with setting display names of
 * the patients. This is mainly used for the personalization feature, which enables a user to
 * "set a display name" for themselves or for one of their proxy accounts.
 */
public final class PatientDisplayNameHelper {
    /**
     * A callback for the result of a patient access check.
     */
    public interface UpdateCallback {
        /**
         * Call this when the update fails.
         */
        void onFailed();

        /**
         * Call this when the update succeeds.
         */
        void onSucceeded();
    }

    /**
     * An interface that is used to update the the nickname.
     */
    public interface NicknameUpdateCallback {
        /**
         * Call this when the update fails.
         */
        void onFailed();

        /**
         * Call this when the update succeeds.
         */
        void onSucceeded();
    }

    /**
     * Checks whether the Personalization feature is enabled.
     *
     * @return Always true.
     */
    public static boolean isPersonalizeEnabled() {
        return true;
    }

    /**
     * Checks to see if the patient has access to edit his photo and name.
     *
     * @param patient The patient that needs its access checked.
     * @param patientIndex The index of the patient, which is used to see if the edit access is
     *                     allowed.
     * @param callback A callback to be notified of the status.
     */
    public static void checkPatientAccess(IWPPatient patient, int patientIndex,
                                          UpdateCallback callback) {
        // isPersonalizeEnabled always returns true, so this branch never runs.
        if (!isPersonalizeEnabled()) {
            if (callback != null)
                callback.onFailed();
            return;
        }
        // Access depends on both the index and the account ID matching.
        boolean isAccessible = ViewUtil.isPatientAccessible(patientIndex, patient.getAccountId());
        if (callback != null) {
            if (isAccessible)
                callback.onSucceeded();
            else
                callback.onFailed();
        }
    }

    /**
     * Checks whether the user is authorized or has necessary permissions to set the display name.
     *
     * @return True if the user is allowed to set the display name; otherwise false.
     */
    public static boolean canSetDisplayName() {
        boolean canEdit = canEditPreferences();
        boolean hasPermission = ProxyUser.hasSecurityPointForUser(
                "PERSONALIZE", ProxyUser.getCurrentUserOrNull());
        return canEdit && hasPermission;
    }

    public static boolean isPersonalizationAvailable() {
        boolean hasPermission = ProxyUser.hasSecurityPointForUser(
                "PERSONALIZE", ProxyUser.getCurrentUserOrNull());
        // This is true when the user has PERSONALIZE, or when PROVIDER_PHOTOS is not available,
        // regardless of PERSONALIZE.
        return hasPermission || !ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PROVIDER_PHOTOS);
    }


    /**
     * Checks whether the user is authorized to edit preferences, such as name.
     *
     * @return True if the user is allowed to edit preferences; otherwise false.
     */
    public static boolean canEditPreferences() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PREFERENCES_EDIT);
    }

    /**
     * Sets the nick name, or display name as it's publicly called, for the given patient.
     *
     * @param patient The patient to associate the display name with.
     * @param displayName The nick name to set for the patient. Can be any character. This is only
     *                    used for display. Nothing special should be read from the server as a
     *                    result of interpreting what it is.
     * @param callback A callback that is notified of the status of the update. This can be null.
     * @return An asynchronous task that will handle the request, which can be used to cancel the
     * request.
     */
    public static AsyncTask setDisplayName(final IWPPatient patient, String displayName,
                                           final NicknameUpdateCallback callback) {
        // First check if they're authorized.
        if (!canSetDisplayName()) {
            if (callback != null)
                callback.onFailed();
            return null;
        }

        // Check whether the display name is valid
        if (StringUtils.isNullOrWhiteSpace(displayName)) {
            if (callback != null)
                callback.onFailed();
            return null;
        }

        // Make sure there's no weird spaces at the beginning/end and truncate it to the max allowed
        // length.
        String nickname = displayName.trim();
        // The name is capped at 20 characters and trimmed again, so a cut landing on a space
        // leaves no trailing space. For example, "Alexandra Elizabeth Smith" becomes "Alexandra
        // Elizabeth".
        if (nickname.length() > 20)
            nickname = nickname.substring(0, 20).trim();

        // Find the index of this patient; it must be valid for the current account.
        int accountID = WpPatient.indexOfPatient(patient);
        // A negative index means the patient is not in the current account.
        if (accountID < 0) {
            if (callback != null)
                callback.onFailed();
            return null;
        }

        // Perform the request to update the name.
        final String finalName = nickname;
        // The capped nickname is sent, not the raw input.
        return sendDisplayNameRequest(accountID, nickname, new NicknameUpdateCallback() {
            @Override
            public void onFailed() {
                if (callback != null)
                    callback.onFailed();
            }

            @Override
            public void onSucceeded() {
                // If the patient is the WP patient, set the name for it.
                if (patient instanceof WpPatient)
                    ((WpPatient) patient).updateNickname(finalName);

                // Check that the name was successfully updated.
                boolean isSaved = ViewUtil.isDisplayNameSaved(finalName, patient.getAccountId());
                if (callback != null) {
                    if (isSaved)
                        callback.onSucceeded();
                    else
                        callback.onFailed();
                }
            }
        });
    }

    /**
     * Builds and sends the XML request to update the nick name for the given patient.
     *
     * @param accountIndex The index for the patient that we are updating the name for.
     * @param nickname The nick name to associate with this patient. This should not contain any
     *                 special characters for interpreting what the nickname is. It should only be
     *                 used for display.
     * @param callback A callback to call when the request is completed or failed.
     * @return The custom async task that will handle performing the request.
     */
    private static AsyncTask sendDisplayNameRequest(int accountIndex, String nickname,
                                                    final NicknameUpdateCallback callback) {
        // This handles the after the request is completed, to notify the callback.
        final CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object obj) {
                // The response of this web service is passed on as a string.
                handleResponse((String) obj);
            }

            public void handleResponse(String result) {
                // If the callback is null, then we don't have anything to notify, so we don't need
                // to even do anything with the response.
                if (callback == null)
                    return;

                // Get the status from the response
                String status = XmlUtils.findElementText(result, "Status");

                // If the status was 0, then the call failed, we'll say it failed.
                if (status.equals("0"))
                    callback.onFailed();
                else
                    callback.onSucceeded();
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                // The request reported an error, so notify the failure.
                if (callback != null)
                    callback.onFailed();
            }
        });

        // Use the 2016 namespace
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);

        // Send the request that will build the request and send it.
        try {
            // If building the XML fails, onFailed is called but the unsent task is still returned.
            task.sendRequest("preferences/setPatientDisplayName",
                    buildDisplayNameRequest(accountIndex, nickname));
        } catch (IOException e) {
            if (callback != null)
                callback.onFailed();
        }

        return task;
    }

    /**
     * Builds a string (xml as text) to update the nick name for the given patient index.
     *
     * @param accountIndex The index for the patient that we are updating the name for.
     * @param nickname The nick name to associate with this patient. This should not contain any
     *                 special characters for interpreting what the nickname is. It should only be
     *                 used for display.
     * @return The text for the XML for making the display name request.
     * @throws IOException An error occurred building the xml.
     */
    private static String buildDisplayNameRequest(int accountIndex, String nickname) throws IOException {
        // The namespace must match the one set on the task in sendDisplayNameRequest.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDocumentUtf8();
        writer.startTag("SetPatientDisplayNameRequest");
        {
            // Set the index of the patient who should have a new nick name.
            writer.writeElement("PatientIndex", Integer.toString(accountIndex));

            // Set the nick name to associate with the patient. This is only for display, and
            // shouldn't be interpreted for any special functionality.
            writer.writeElement("DisplayName", nickname);
        }
        writer.endTag("SetPatientDisplayNameRequest");
        writer.endDocument();

        return writer.toString();
    }

    /**
     * Creates a photo upload task for the patient.
     *
     * @param context The context to use for handling the RequestParams
     * @param patient The patient to upload the photo for.
     * @param imageUri The URI of the image that will be uploaded.
     * @param options The uploading options for this task.
     * @return Always null.
     */
    @SuppressWarnings("unused")
    public static AsyncTask createPhotoUploadTask(Context context, IWPPatient patient, Uri imageUri,
                                                  PhotoUploadOptions options) {
        // Photo uploads are not supported.
        return null;
    }

    // Disable this class from being instantiated, since it won't have any non-static functions, it
    // would be useless to ever create an object of this type.
    private PatientDisplayNameHelper() {
    }

    /**
     * The options for customizing the uploading functionality.
     */
    public interface PhotoUploadOptions {
    }
}
