package epic.mychart.android.library.accountsettings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SecondaryLoginUtils;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;

/**
 * Static entry points for password changes and secondary-login device registration; every outcome
 * is reported through the supplied callback.
 */
public class AccountSecurityHelper {
    /**
     * Set a new password for the user
     *
     * @param newPassword new password of the user
     * @param callback    will be called upon receiving a response on whether the new password was successfully set
     */
    public static void setNewPassword(@NonNull String newPassword, @Nullable SetPasswordCallback callback) {
        // The writer receives the raw response XML on success and the service error on failure;
        // both paths skip work when no callback was given.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String xml) {
                handleResponse(xml);
            }

            private void handleResponse(String xml) {
                if (callback != null) {
                    // The set-password reply is parsed from a SetPasswordResponse element into a
                    // PasswordResetResponse.
                    PasswordResetResponse response = XmlUtils.parseElement(xml, "SetPasswordResponse", PasswordResetResponse.class);
                    callback.onPasswordResetResponse(response);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                if (callback != null) {
                    callback.onPasswordResetError(response);
                }
            }
        });
        // The namespace set here must match the one the request body is built with in
        // buildSetNewPasswordRequest.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

        try {
            String data = buildSetNewPasswordRequest(newPassword);
            task.sendRequest("auth/SetNewPassword", data);
        } catch (IOException e) {
            if (callback != null) {
                callback.onPasswordResetError(new ServiceResponse(e));
            }
        }
    }

    /**
     * Reset the user's password
     *
     * @param oldPassword current password of the user
     * @param newPassword new password of the user
     * @param callback    will be called upon receiving a response on whether the password was successfully reset
     */
    public static void resetPassword(@NonNull String oldPassword, @NonNull String newPassword, @Nullable ResetPasswordCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String xml) {
                handleResponse(xml);
            }

            private void handleResponse(String xml) {
                if (callback != null) {
                    // The reset reply is read from the same SetPasswordResponse element that
                    // setNewPassword uses.
                    PasswordResetResponse response = XmlUtils.parseElement(xml, "SetPasswordResponse", PasswordResetResponse.class);
                    callback.onResetPasswordResponse(response);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                if (callback != null) {
                    callback.onResetPasswordError(response);
                }
            }
        });
        // Must stay in step with the namespace passed to the XmlWriter in
        // buildResetPasswordRequest.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            String data = buildResetPasswordRequest(oldPassword, newPassword);
            task.sendRequest("auth/ResetPassword", data);
        } catch (IOException e) {
            if (callback != null) {
                callback.onResetPasswordError(new ServiceResponse(e));
            }
        }
    }

    //Build the xml body of a SetNewPassword request
    private static String buildSetNewPasswordRequest(String newPassword) throws IOException {
        // The writer namespace matches the one set on the task that sends this body.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDocumentUtf8();
        writer.startTag("SetNewPasswordRequest");
        writer.writeElement("NewPassword", newPassword);
        writer.endTag("SetNewPasswordRequest");
        writer.endDocument();
        return writer.toString();
    }

    //Build the xml body of a ResetPassword request
    private static String buildResetPasswordRequest(String oldPassword, String newPassword) throws IOException {
        // Old and new password go into one ResetPasswordRequest element, in that order.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDocumentUtf8();
        writer.startTag("ResetPasswordRequest");
        writer.writeElement("OldPassword", oldPassword);
        writer.writeElement("NewPassword", newPassword);
        writer.endTag("ResetPasswordRequest");
        writer.endDocument();
        return writer.toString();
    }

    /**
     * Add the current device to the user's secondary login device list if passcode or biometric login
     * is enabled for this user, and refresh the restricted access token if one is stored for this user.
     *
     * @param context         current context for this operation.
     * @param username        the patient's username
     * @param password        the patient's password
     * @param addDeviceCallback the callback to be called on success or failure of this operation.
     */
    public static void addDevice(final Context context, final String username, final String password, final RestrictedAccessCallback addDeviceCallback) {
        // Without a current server there is no org id to check tokens against, so this fails at
        // once.
        WebServer currentWebServer = WebServer.currentServer;
        if (currentWebServer == null) {
            addDeviceCallback.onError();
            return;
        }

        final String orgId = currentWebServer.getOrgId();
        // Secondary login counts only when the saved username matches case-insensitively and
        // passcode or fingerprint login is on.
        boolean secondaryLoginEnabled = username.equalsIgnoreCase(ThisDevice.getUsername2()) && (ThisDevice.isPasscodeEnabled() || ThisDevice.isFingerprintEnabled());
        boolean restrictedAccessEnabled = false;
        final IAuthenticationComponentAPI authApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, AuthenticationComponentAPI.class);
        if (authApi != null && authApi.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, orgId)) {
            final IAuthenticationComponentAPI.IRestrictedAccessToken restrictedAccessToken = authApi.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
            // The stored token is refreshed only when it belongs to the same user, compared
            // case-insensitively.
            if (restrictedAccessToken.hasValues() && restrictedAccessToken.getUsername().equalsIgnoreCase(username)) {
                restrictedAccessEnabled = true;
            }
        }

        // With nothing to register or refresh, success is reported at once without a network call.
        if (!secondaryLoginEnabled && !restrictedAccessEnabled) {
            addDeviceCallback.onSuccess();
        } else {
            if (secondaryLoginEnabled) {
                // A final copy is needed so the anonymous callback below can read the flag.
                final boolean finalRestrictedAccessEnabled = restrictedAccessEnabled;
                AccountSettingsManager.addDevice(username, password, ThisDevice.getCurrentDevice(), new AccountSettingsManager.AddDeviceCallback() {
                    @Override
                    public void onSuccess(@Nullable String response) {
                        // An empty response is treated as a failed add.
                        if (!TextUtil.isEmpty(response)) {
                            AddDeviceResponse addDeviceResponse = XmlUtils.parseElement(response, "AddDeviceResponse", AddDeviceResponse.class);
                            if (addDeviceResponse.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                                // The new authentication token is saved before any token refresh
                                // so later secondary logins can use it.
                                ThisDevice.saveToken(addDeviceResponse.getAuthenticationToken());
                                if (finalRestrictedAccessEnabled) {
                                    refreshRestrictedAccessToken(context, username, addDeviceCallback);
                                } else {
                                    addDeviceCallback.onSuccess();
                                }
                            } else {
                                // A failed add clears all secondary-login state, so the device is
                                // never left half-registered.
                                SecondaryLoginUtils.clearAllLoginState(context);
                                addDeviceCallback.onError();
                            }
                        } else {
                            SecondaryLoginUtils.clearAllLoginState(context);
                            addDeviceCallback.onError();
                        }
                    }

                    @Override
                    public void onError(ServiceResponse response) {
                        SecondaryLoginUtils.clearAllLoginState(context);
                        addDeviceCallback.onError();
                    }
                });
            } else {
                //secondaryLoginEnabled is false, but restrictedAccessEnabled is true
                refreshRestrictedAccessToken(context, username, addDeviceCallback);
            }
        }
    }

    /**
     * Refresh the restricted access token given the current credentials for the user
     *
     * @param context  current context for this operation.
     * @param username the patient's MyChart username
     * @param callback  the callback to be called on success or failure of this operation.
     */
    public static void refreshRestrictedAccessToken(@Nullable Context context, @Nullable String username, final RestrictedAccessCallback callback) {
        // A missing context, username or authentication component is reported as an error.
        final IAuthenticationComponentAPI authApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (context == null || username == null || authApi == null) {
            callback.onError();
            return;
        }

        IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
        // Having no stored token counts as success, since there is nothing to refresh.
        if (!authApi.hasRestrictedAccessToken(tokenType, WebServer.currentServer.getOrgId())) {
            callback.onSuccess();
            return;
        }

        authApi.createRestrictedAccessToken(context, ProxyUser.getUserContext(), tokenType, username, new IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // If the refresh fails, the stored token is removed from the device so it is not
                // used again.
                authApi.removeRestrictedAccessTokenFromDevice(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
                callback.onError();
            }
        });
    }

    private AccountSecurityHelper() {
    }

    /**
     * Interface this class uses to define a callback to listen to setting a new password action
     */
    public interface SetPasswordCallback {
        /**
         * Method will be called upon receiving a response to setting a new password
         */
        void onPasswordResetResponse(@NonNull PasswordResetResponse response);

        /**
         * Method will be called upon receiving an error
         */
        void onPasswordResetError(@NonNull ServiceResponse response);
    }

    /**
     * Interface this class uses to define a callback to listen to resetting user's password action
     */
    public interface ResetPasswordCallback {
        /**
         * Method is called upon receiving a response on whether the password was successfully reset
         */
        void onResetPasswordResponse(@NonNull PasswordResetResponse response);

        /**
         * Method will be called upon receiving an error
         */
        void onResetPasswordError(@NonNull ServiceResponse response);
    }

    /**
     * Interface to define a callback to handle restricted access token creation completion
     */
    public interface RestrictedAccessCallback {
        /**
         * Called on successful restricted access token creation
         */
        void onSuccess();

        /**
         * Called on failure
         */
        void onError();
    }
}
