package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomAsyncTask.Namespace;
import epic.mychart.android.library.utilities.FirebaseInitializer;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.SecondaryLoginUtils;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;

/**
 * A manager for the Account Settings page.
 */
public final class AccountSettingsManager {
    /**
     * Holds only static helpers, so the constructor is private to prevent instances.
     */
    private AccountSettingsManager() {
    }

    /**
     * Determines whether the user is allowed to change their password.
     * @return True if password change option is enabled, false otherwise.
     */
    public static boolean isPasswordChangeAvailable () {
        // Both the server feature and the PASSWORDCHANGE security point are required; the feature
        // check runs first, so the user lookup is skipped when the feature is off.
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.PASSWORD_SERVICES) &&
                ProxyUser.hasSecurityPointForUser("PASSWORDCHANGE", ProxyUser.getCurrentUserOrNull());
    }

    /**
     * Determines if the passcode login preference is available for the current user's organization.
     *
     * @return True if the passcode login preference is available for the user, and false otherwise.
     */
    public static boolean isLoginSettingAvailable(WebServer server) {
        // All three must hold: passcode login enabled, a passcode stored for this org, and a
        // non-empty stored username for the same org ID.
        return (SecondaryLoginUtils.isPasscodeLoginEnabled() &&
                ThisDevice.hasPasscode(server.getOrgId()) &&
                !TextUtil.isEmpty(ThisDevice.getStoredUsername(server.getOrgId())));
    }

    /**
     * Whether or not the user is allowed to access communication preferences.
     */
    public static boolean hasCommunicationPreferences() {
        // Both values are computed eagerly, so the security point lookup runs even when the
        // feature is unavailable.
        boolean isGetCommunicationPreferences = ProxyUser.isFeatureAvailable(EpicServicesAvailable2022.MO_COMMUNICATION_PREFERENCES);
        boolean patientCommunicationSecurityPoint = ProxyUser.hasSecurityPointForUser("PATIENTPREFERENCES", ProxyUser.getCurrentUserOrNull());
        return isGetCommunicationPreferences && patientCommunicationSecurityPoint;
    }

    /**
     * Determines if the biometric login setting is available for the current user's organization.
     *
     * @return True if the biometric login setting is available for the user on their device, and false otherwise.
     */
    public static boolean isBiometricSettingAvailable(Context context, WebServer server){
        // A stored username for the org is required as well as biometrics, since biometric login
        // signs in as that stored user.
        return SecondaryLoginUtils.isSecondaryLoginEnabled() &&
                BiometricUtils.isBiometricAvailable(context) &&
                ThisDevice.isFingerprintEnabled(server.getOrgId()) &&
                !TextUtil.isEmpty(ThisDevice.getStoredUsername(server.getOrgId()));
    }

    /**
     * Determines if the current user/device is allowed to change their notification preferences.
     * @return True if the user can manage notifications, false otherwise.
     */
    public static boolean canShowNotificationSettings() {
        // Either push notifications or secondary login availability is enough to show the
        // notification settings.
        return isPushNotificationsAvailable() || SecondaryLoginUtils.isSecondaryLoginAvailable();
    }

    /**
     * Checks whether push notifications are currently available.<br>
     * In order for push notifications to be available, the following must be true:<br>
     *     - the 2016 Push Notifications feature must be available from the server<br>
     *     - the branding settings must support push notifications
     * @return True if push notifications are available, or false otherwise.
     */
    public static boolean isPushNotificationsAvailable() {
        // Both the server feature and the branding flag are required; unbranded apps always pass
        // the branding check.
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PUSH_NOTIFICATIONS) && isPushSupportedByBranding();
    }

    /**
     * Checks whether 2016 preferences features are available for the current user.<br>
     * This is false whenever communication preferences are available. Otherwise the following must be true:<br>
     *     - the edit security point must be true<br>
     *     - the 2016 ePreferencesEdit version must be fulfilled from the server<br>
     *     - the 2016 ePreferencesService must be available from the server
     * @return True if ePreferences are available, false otherwise.
     */
    public static boolean isNotificationPreferencesEditable() {
        // Communication preferences replace the 2016 preferences, so when they are available this
        // method is always false regardless of the checks below.
        if (AccountSettingsManager.hasCommunicationPreferences()) {
            return false;
        }
        // The edit feature and the get feature must both be available, because editing needs the
        // current preferences loaded first.
        boolean canEdit = ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PREFERENCES_EDIT)
                && ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.GET_PREFERENCES);
        // This uses the same PATIENTPREFERENCES security point as hasCommunicationPreferences.
        boolean hasEditSecurityPoint = ProxyUser.hasSecurityPointForUser("PATIENTPREFERENCES", ProxyUser.getCurrentUserOrNull());
        return canEdit && hasEditSecurityPoint;
    }

    /**
     * Determines if the current person can manage Account Settings: secondary login must be available, there must be a current person
     * whose alert is not suppressed, and neither of the device's secondary login methods may already be enabled.
     *
     * @return {@code true} if it is within the bounds of the feature to manage account settings, {@code false} otherwise.
     */
    public static boolean isPersonAccountManageable() {
        // The person is fetched before the availability check, but it is used only after that
        // check passes.
        MyChartPerson person = ProxyUser.getCurrentUserOrNull();
        if (!SecondaryLoginUtils.isSecondaryLoginAvailable()) {
            return false;
        }
        // A null person returns false here, so person.accountId is never read on a null reference.
        if (person == null ||
                ThisDevice.isAlertSuppressedForOrg(person.accountId) ||
                ThisDevice.isPasscodeEnabled() ||
                ThisDevice.isBiometricEnabled()) {
            return false;
        }

        return true;
    }

    /**
     * Unbranded apps always support push; branded apps read the
     * Branding_Supports_Push_Notifications resource.
     */
    public static boolean isPushSupportedByBranding() {
        if (!MyChartManager.isBrandedApp()) {
            return true;
        }

        return MyChartManager.applicationContext.getResources().getBoolean(R.bool.Branding_Supports_Push_Notifications);
    }

    /**
     * A completion hook with no arguments, used when push registration cannot proceed.
     */
    public interface SimpleCallback {
        void onComplete();
    }

    /**
     * Stores the FCM project number as the device's sender ID, then registers the device for push notifications if Google Play Services are available.
     * @param context The Android context calling this method.
     * @param showPrompt True if a dialog from {@link GoogleApiAvailability#getErrorDialog(Activity, int, int)} may be shown
     *                   when Google Play Services are unavailable, otherwise false.
     * @param callback Invoked when Google Play Services are unavailable.
     */
    public static void registerForPushNotifications(@NonNull Context context, boolean showPrompt, @Nullable SimpleCallback callback) {
        // This does nothing, and never invokes the callback, when push notifications are
        // unavailable or the project number is empty.
        if (isPushNotificationsAvailable()) {
            String projectNumber;
            if (FirebaseInitializer.isFirebaseConfigured(context)) {
                projectNumber = FirebaseInitializer.getProjectNumber(context);
            } else {
                // Without a Firebase configuration, a literal placeholder sender ID is used, so
                // the empty check below still passes.
                projectNumber = "YOUR_GCM_SENDER_ID";
            }
            if (!TextUtil.isEmpty(projectNumber)) {
                // The sender ID is stored before the Play Services check, so it is kept even when
                // registration is skipped.
                ThisDevice.getCurrentDevice().setSenderId(projectNumber);
                // The callback fires only on the Play Services failure path; successful
                // registration gives no completion signal here.
                if (!AccountSettingsManager.checkPlayServicesAvailable(context, showPrompt)) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    // Registration runs in the enqueued service; the general notification channel
                    // is ensured in the same pass.
                    RegistrationIntentService.enqueue(context, new Intent(context, RegistrationIntentService.class));
                    NotificationUtil.ensureGeneralChannel(context);
                }
            }
        }
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS. The error dialog is shown only when the error
     * is user-resolvable, the context is an Activity, and showPrompt is set. In every failure case
     * it returns false.
     */
    public static boolean checkPlayServicesAvailable(Context context, boolean showPrompt) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode) &&
                    context instanceof Activity && showPrompt) {
                // 9000 is passed as the request code for the resolution dialog.
                Dialog dialog = apiAvailability.getErrorDialog((Activity) context, resultCode, 9000);
                dialog.show();
            }
            return false;
        }
        return true;
    }

    //region Device List

    /**
     * Callback for the device list.
     */
    public interface DeviceListCallback {
        /**
         * Callback when a device list has been loaded. This is fired even if the list is empty.
         */
        void onDeviceListLoaded(@NonNull ObjectContainer container);

        /**
         * Callback for when an error occurs.
         *
         * @param error The error.
         */
        void onError(@NonNull ServiceResponse error);
    }

    /**
     * Performs an rpc request to get the device list.
     *
     * @param callback The callback for the {@link ObjectContainer}.
     */
    public static void getDeviceList(@NonNull final DeviceListCallback callback) {
        // The XmlStreamWriter receives the parsed result in writeXml and failures in acceptLogger,
        // and forwards each to the callback.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object rpcObject) {
                // The result is cast to ObjectContainer, the type that sendListRequest yields for
                // a list request.
                handleObjectContainer((ObjectContainer) rpcObject);
            }

            public void handleObjectContainer(ObjectContainer container) {
                if (callback != null) {
                    callback.onDeviceListLoaded(container);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        task.setNamespace(Namespace.MyChart_2015_Service);
        // Requests a list of Device items under the "Device" element with no extra parameters; the
        // -1 is passed through as given.
        task.sendListRequest("auth/device/list", null, Device.class, "Device", -1);
    }

    //endregion

    //region Add Device

    /**
     * Callback for add device.
     */
    public interface AddDeviceCallback {
        void onSuccess(@NonNull String jwt);

        void onError(@NonNull ServiceResponse error);
    }

    /**
     * Performs a RPC request to add a new device.
     *
     * @param username The user's username.
     * @param password The user's password.
     * @param device   The new device.
     * @param callback The callback.
     */
    public static void addDevice(@NonNull final String username, @NonNull final String password, @NonNull final Device device, @Nullable final AddDeviceCallback callback) {
        // Assumes a current user exists; a null person throws here before any request is sent.
        MyChartUser currentPerson = ProxyUser.getCurrentUserOrNull();
        String ssoUsername = currentPerson.getSsoUsernameForCache();
        // A missing SSO username is sent as an empty string rather than omitted.
        if (TextUtil.isEmpty(ssoUsername)) {
            ssoUsername = "";
        }
        final String ssoUsernameForCache = ssoUsername;

        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object rpcObject) {
                // On success the response body is the AddDeviceResponse that the callers parse (its token a JWT).
                final String jwt = (String) rpcObject;
                handleResult(jwt);
            }

            public void handleResult(String jwt) {
                if (callback != null) {
                    callback.onSuccess(jwt);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        task.setNamespace(Namespace.MyChart_2015_Service);
        final String postString;
        // Only request building can throw IOException; it is reported through onError and no
        // request is sent.
        try {
            postString = buildAddDeviceRequest(username, password, device, ssoUsernameForCache);
            task.sendPostRequest("auth/device/add", postString, -1);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new ServiceResponse(e));
            }
        }
    }

    /**
     * The element order here is the order written to the request body; the Device child holds the
     * name, ID, model and app ID.
     */
    private static String buildAddDeviceRequest(String username, String password, Device device, String ssoUsernameForCache) throws IOException {
        XmlWriter writer = new XmlWriter(Namespace.MyChart_2015_Service);
        writer.startDocumentUtf8();
        writer.startTag("AddDeviceRequest");

        writer.writeElement("Username", username);
        writer.writeElement("Password", password);

        writer.startTag("Device");
        writer.writeElement("Name", device.getName());
        writer.writeElement("ID", device.getId());
        // The Model element carries the device's display name.
        writer.writeElement("Model", device.getDisplayName());
        writer.writeElement("AppID", device.getAppId());
        writer.endTag("Device");

        writer.writeElement("SsoUsernameForCache", ssoUsernameForCache);

        writer.endTag("AddDeviceRequest");
        writer.endDocument();
        return writer.toString();
    }

    //endregion

    //region Remove Device

    /**
     * Callback for remove device.
     */
    public interface RemoveDeviceCallback {

        /**
         * Invoked on successful removal of device.
         */
        void onRemoveSucceeded();

        /**
         * Invoked on failed removal of device.
         */
        void onRemoveFailed();

        /**
         * Invoked on an error.
         */
        void onError(@NonNull ServiceResponse error);
    }

    /**
     * Performs a RPC request to remove a device.
     *
     * @param deviceId The id of the device to be removed.
     * @param appId    The device's app ID.
     * @param callback The callback.
     */
    public static void removeDevice(@NonNull final String deviceId, @NonNull final String appId, @Nullable final RemoveDeviceCallback callback) {
        // Success or failure is read from the raw response text, not from a parsed object.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object rpcObject) {
                final String responseXml = (String) rpcObject;
                handleResult(responseXml);
            }

            public void handleResult(String responseXml) {
                if (callback != null) {
                    // The text is lowercased, so "True" and "TRUE" also count as success. Any
                    // response without the pattern, including an empty one, reports
                    // onRemoveFailed.
                    final boolean isSuccess = TextUtil.toLowerCaseUs(responseXml).contains(">true</success>");
                    if (isSuccess) {
                        callback.onRemoveSucceeded();
                    } else {
                        callback.onRemoveFailed();
                    }
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        task.setNamespace(Namespace.MyChart_2015_Service);
        final String postString;
        try {
            postString = buildRemoveDeviceRequest(deviceId, appId);
            task.sendPostRequest("auth/device/remove", postString, -1);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new ServiceResponse(e));
            }
        }
    }

    /**
     * The device ID is written twice: once as a serialized string array under DeviceIDs, and once
     * paired with its app ID under Devices.
     */
    private static String buildRemoveDeviceRequest(String deviceId, String appId) throws IOException {
        XmlWriter writer = new XmlWriter(Namespace.MyChart_2015_Service);
        writer.startDocumentUtf8();
        writer.startTag("RemoveDevicesRequest");

        writer.startTag("DeviceIDs");
        // The array items are written in this XML namespace, not in the service namespace.
        String arrayNs = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
        writer.writeElementWithUri("string", deviceId, arrayNs, false);
        writer.endTag("DeviceIDs");

        writer.startTag("Devices");
        writer.startTag("DeviceToDelete");
        writer.writeElement("ID", deviceId);
        writer.writeElement("AppID", appId);
        writer.endTag("DeviceToDelete");
        writer.endTag("Devices");

        writer.endTag("RemoveDevicesRequest");
        writer.endDocument();
        return writer.toString();
    }

    //endregion

    //region Save Device

    /**
     * Callback for save device.
     */
    public interface SaveDeviceCallback {
        /**
         * Invoked when save device has succeeded.
         */
        void onSaveSucceeded();

        /**
         * Invoked when save device has failed.
         */
        void onSaveFailed();

        /**
         * Invoked when there is an error service request.
         */
        void onError(@NonNull ServiceResponse error);
    }

    /**
     * Performs a RPC request to save device details.
     *
     * @param device                   The device to save.
     * @param suppressDeviceCreation Sent to the server as the SuppressDeviceCreation flag of the request.
     * @param callback                 The callback.
     */
    public static void saveDevice(@NonNull final Device device, boolean suppressDeviceCreation, @Nullable final SaveDeviceCallback callback) {
        // Success is decided with the same lowercase ">true</success>" text match used by
        // removeDevice.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object rpcObject) {
                final String responseXml = (String) rpcObject;
                handleResult(responseXml);
            }

            public void handleResult(String responseXml) {
                if (callback != null) {
                    final boolean isSuccess = TextUtil.toLowerCaseUs(responseXml).contains(">true</success>");
                    if (isSuccess) {
                        callback.onSaveSucceeded();
                    } else {
                        callback.onSaveFailed();
                    }
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

        // This request uses the 2016 service namespace, unlike add and remove, which use 2015.
        task.setNamespace(Namespace.MyChart_2016_Service);
        final String postString;
        try {
            postString = buildSaveDeviceRequest(device, suppressDeviceCreation);
            task.sendPostRequest("auth/device/save", postString, -1);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new ServiceResponse(e));
            }
        }
    }

    /**
     * The device fields are serialized with its push token and status, plus the app's arrival
     * feature status.
     */
    private static String buildSaveDeviceRequest(Device device, boolean suppressDeviceCreation) throws IOException {
        XmlWriter writer = new XmlWriter(Namespace.MyChart_2016_Service);
        writer.startDocumentUtf8();
        writer.startTag("SaveDeviceRequest");

        writer.writeElement("ID", device.getId());
        writer.writeElement("AppID", device.getAppId());
        writer.writeElement("PNToken", device.getPnToken());

        writer.writeElement("DeviceName", device.getName());
        // An UNKNOWN push status is sent as OFF, so the server never receives the UNKNOWN value.
        if (device.getPnStatus() != Device.PnStatus.UNKNOWN) {
            writer.writeElement("PNStatus", Integer.toString(device.getPnStatus().getBackingInt()));
        } else {
            writer.writeElement("PNStatus", Integer.toString(Device.PnStatus.OFF.getBackingInt()));
        }
        // IsDevBuild is always sent as false.
        writer.writeElement("IsDevBuild", "false");
        writer.writeElement("OSVersion", device.getOsVersion());
        writer.writeElement("SenderID", device.getSenderId());

        writer.writeElement("SuppressDeviceCreation", Boolean.toString(suppressDeviceCreation));
        writer.writeElement("ArrivalFeatureStatus", Integer.toString(LocationUtil.getArrivalFeatureStatus().getValue()));
        writer.writeElement("DetailedPNStatus", Integer.toString(device.getDetailedPnStatus().getBackingInt()));
        // PublicKey is included only when the device has a non-empty server key.
        if (!TextUtil.isEmpty(device.getServerKey())) {
            writer.writeElement("PublicKey", device.getServerKey());
        }

        writer.endTag("SaveDeviceRequest");
        writer.endDocument();
        return writer.toString();
    }
    //endregion

    //region Patient Preferences

    /**
     * Callback for get patient preferences
     */
    public interface GetPreferencesCallback {

        void onSuccess(@NonNull GetPatientPreferencesResponse response);

        void onError(@NonNull ServiceResponse error);
    }

    /**
     * Service call to get the patient preference
     *
     * @param callback The callback interface
     * @return The task being executed.
     */
    public static AsyncTask getPatientPreferences(@NonNull final GetPreferencesCallback callback) {
        // The callback is annotated non-null, but the success path still checks it for null while
        // the error path does not.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object rpcObject) {
                final String responseXml = (String) rpcObject;
                handleResult(responseXml);
            }

            public void handleResult(String responseXml) {
                if (callback != null) {
                    // The response is parsed from its GetPrefsResponse element and passed to
                    // onSuccess without further checks.
                    GetPatientPreferencesResponse notificationPreferencesResponse = XmlUtils.parseElement(
                            responseXml,
                            "GetPrefsResponse",
                            GetPatientPreferencesResponse.class);

                    callback.onSuccess(notificationPreferencesResponse);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                callback.onError(error);
            }
        });

        task.setNamespace(Namespace.MyChart_2016_Service);
        task.sendRequest("preferences/getPatientPreferences", -1);
        // The running task is returned so callers can keep a reference to it.
        return task;
    }

    //endregion

    //region Save Preferences Review

    /**
     * Callback for save preferences review
     */
    public interface SavePreferencesReviewCallback {
        void onSuccess(boolean isEmailMismatched, boolean isPhoneMismatched, boolean isContactVerificationDisabled);

        void onFailure(boolean isPhoneValid);

        void onError(@NonNull ServiceResponse error);
    }

    /**
     * Service call to save the patient notification preferences
     *
     * @param email    The patient's Email address
     * @param phone    The patient's phone
     * @param callback The callback interface
     * @return The task being executed, or null if the request could not be built.
     */
    public static AsyncTask savePreferencesReview(String email, String phone, final SavePreferencesReviewCallback callback) {
        // A success flag in the response selects onSuccess, which receives the mismatch flags, or
        // onFailure, which receives phone validity.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object rpcObject) {
                final String responseXml = (String) rpcObject;
                handleResult(responseXml);
            }

            public void handleResult(String responseXml) {
                if (callback != null) {
                    SaveNotificationPreferencesResponse updateResponse = XmlUtils.parseElement(
                            responseXml,
                            "PreferencesReviewAlertResponse",
                            SaveNotificationPreferencesResponse.class);
                    if (updateResponse.getSuccess()) {
                        callback.onSuccess(
                                updateResponse.getHasMismatchedEmail(),
                                updateResponse.getHasMismatchedPhone(),
                                updateResponse.getContactVerificationDisabled());
                    } else {
                        callback.onFailure(updateResponse.getPhoneValid());
                    }
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        task.setNamespace(Namespace.MyChart_2016_Service);

        try {
            final String postString = buildPreferencesReviewRequest(email, phone);
            task.sendPostRequest("preferences/savePreferencesReview", postString, -1);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new ServiceResponse(e));
            }
            // A null return means the request body could not be built and no request was sent.
            return null;
        }
        return task;
    }

    /**
     * Both all-notification flags are always sent as false; only the email and phone vary.
     */
    private static String buildPreferencesReviewRequest(String email, String phone) throws IOException {
        XmlWriter xml = new XmlWriter(Namespace.MyChart_2016_Service);

        xml.startDocumentUtf8();
        xml.startTag("PreferencesReviewAlertRequest");

        xml.writeElement("Email", email);
        xml.writeElement("Phone", phone);
        xml.writeElement("AllSMTPNotifications", Boolean.toString(false));
        xml.writeElement("AllSMSNotifications", Boolean.toString(false));

        xml.endTag("PreferencesReviewAlertRequest");
        xml.endDocument();
        return xml.toString();
    }
    //endregion
}
