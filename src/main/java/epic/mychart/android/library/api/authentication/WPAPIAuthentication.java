package epic.mychart.android.library.api.authentication;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ThisDevice;

public final class WPAPIAuthentication {
    /** The possible results from a login attempt. Use <code>getLoginResult()</code> to parse the result into an enum. */
    public enum WPLoginResult {
        /** The user successfully logged in. */
        SUCCESS {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.Success.getErrorMessage(callingContext);
            }
        },
        /** Login failed for an unspecified reason. */
        FAILED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.Failed.getErrorMessage(callingContext);
            }
        },
        /** The user manually canceled login. */
        USER_CANCELED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.UserCanceled.getErrorMessage(callingContext);
            }
        },
        /** The user's password has expired. */
        PASSWORD_EXPIRED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.PasswordExpired.getErrorMessage(callingContext);
            }
        },
        /** The user is unable to log in because their account is inactive. */
        ACCOUNT_INACTIVE {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.LoginInactive.getErrorMessage(callingContext);
            }
        },
        /** The user is unable to log in because their account has been deleted. */
        ACCOUNT_DELETED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.LoginDeleted.getErrorMessage(callingContext);
            }
        },
        /** The user is unable to log in because their account has expired. */
        ACCOUNT_EXPIRED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.LoginExpired.getErrorMessage(callingContext);
            }
        },
        /** The user has tried to log in too many times with the wrong password. */
        MAX_ATTEMPTS_EXCEEDED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.MaxAttemptsExceeded.getErrorMessage(callingContext);
            }
        },
        /** The app version used is too low and must be updated before the user can login on this device. */
        APP_VERSION_TOO_LOW {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.AppVersionTooLow.getErrorMessage(callingContext);
            }
        },
        /** The user needs to be directed to a specific MyChart server to log in. */
        PROXY_ONLY {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.ProxyOnly.getErrorMessage(callingContext);
            }
        },
        /** There was an unspecified error on the server. */
        SERVER_ERROR {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.LoginServerError.getErrorMessage(callingContext);
            }
        },
        /** The MyChart server the user attempted to log in to is a read-only server. */
        READ_ONLY_SERVER {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.ReadOnlyServer.getErrorMessage(callingContext);
            }
        },
        /** The user has no patient access. */
        NO_PATIENT_ACCESS {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.NoPatientAccess.getErrorMessage(callingContext);
            }
        },
        /** There was an unspecified error when checking for security on the server. */
        SECURITY_EXCEPTION {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.SecurityException.getErrorMessage(callingContext);
            }
        },
        /** An attempt to fetch user information from the server failed. */
        PATIENTS_LOAD_FAILED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.PatientsLoadFailed.getErrorMessage(callingContext);
            }
        },
        /** The user declined to accept updated Terms and Conditions. */
        TERMS_CONDITIONS_DECLINED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.TermsConditionsDeclined.getErrorMessage(callingContext);
            }
        },
        /** An attempt to fetch Terms and Conditions from the server failed. */
        TERMS_CONDITIONS_LOAD_FAILED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.TermsConditionsLoadFailed.getErrorMessage(callingContext);
            }
        },
        /**
         * The user attempted a secondary login, and their authorization token is no longer valid.
         */
        SECONDARY_LOGIN_INVALID_AUTH_TOKEN {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.SecondaryLoginInvalidAuthToken.getErrorMessage(callingContext);
            }
        },
        /**
         * The user attempted a secondary login, and their password has been changed.
         */
        SECONDARY_LOGIN_PASSWORD_CHANGE {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return AuthenticationService.LoginResult.SecondaryLoginPasswordChanged.getErrorMessage(callingContext);
            }
        },
        /** The user attempted a secondary login with an incorrect passcode. */
        SECONDARY_LOGIN_WRONG_PASSCODE {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                // Remaining attempts are derived from a fixed limit of 5 per organization, for
                // example 3 recorded failures leaves 2. A single remaining attempt uses its own
                // message, and zero or fewer falls through to the count-based message.
                int attemptsLeft = 5 - ThisDevice.getPasscodeAttempts(CustomStrings.getCurrentOrgId());
                if (attemptsLeft == 1) {
                    return callingContext.getString(R.string.wp_login_alert_passcode_wrong_can_try);
                } else {
                    return callingContext.getString(R.string.wp_login_wrongpasscode_attempts_remaining, String.valueOf(attemptsLeft));
                }
            }
        },
        /** The user attempted a secondary login with a passcode, but passcode is not enabled. */
        SECONDARY_LOGIN_PASSCODE_NOT_SET {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return callingContext.getString(R.string.wp_login_alert_passcode_wrong_no_try);
            }
        },
        /** The user attempted a secondary login with biometrics, but their biometric failed. */
        SECONDARY_LOGIN_BIOMETRIC_FAILED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                // Biometric failures return an empty message, so callers should check for empty
                // text before showing an alert.
                return "";
            }
        },
        /** The user attempted a secondary login with biometrics, but biometric is not available. */
        SECONDARY_LOGIN_BIOMETRIC_NOT_AVAILABLE {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return callingContext.getString(R.string.wp_login_alert_disabled_error);
            }
        },
        /**
         * The user attempted a secondary login, but failed login due to the password expiring.
         */
        SECONDARY_LOGIN_PASSWORD_EXPIRED {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return callingContext.getString(R.string.wp_login_alertpasswordexpired_secondarylogin, MyChartManager.getLoginIdLabel(), MyChartManager.getLoginPasswordLabel());
            }

        },
        /** The user exceeded the number of wrong login allowed but is able to click to reset their password to regain access to their account **/
        MAX_ATTEMPTS_EXCEEDED_CAN_RESET_PASSWORD {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return callingContext.getString(R.string.wp_login_max_attempts_exceeded_canresetpassword);
            }
        },
        /** The user exceeded the number of wrong login allowed but is unable to click to reset their password to regain access to their account **/
        MAX_ATTEMPTS_EXCEEDED_CANNOT_RESET_PASSWORD {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return callingContext.getString(R.string.wp_login_max_attempts_exceeded_cannotresetpassword,
                        MyChartManager.getLoginPasswordLabel());
            }
        },
        /** The user supplied an incorrect password and is unable to click to reset their password to regain access to their account **/
        INCORRECT_PASSWORD_CANNOT_RESET_PASSWORD {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return callingContext.getString(R.string.wp_login_wrong_password_cannotresetpassword,
                        MyChartManager.getLoginIdLabel(),
                        MyChartManager.getLoginPasswordLabel());
            }
        },
        /**
         * Unlike the results above, this and the other secondary-login and password-reset results
         * build their text from local string resources instead of the internal login result.
         */
        SERVER_OVERLOAD {
            @Override
            public String getErrorMessage(@NonNull Context callingContext) {
                return callingContext.getString(R.string.wp_login_alert_server_overload);
            }
        };

        /**
         * Internal method to get the equivalent WPLoginResult from a LoginResult.
         * @param result The internal login result.
         * @return The API result.
         */
        public static WPLoginResult getLoginResult(@NonNull AuthenticationService.LoginResult result) {
            // The internal result set is larger than this enum, so several internal values are
            // merged into one API value here.
            WPLoginResult r;
            switch (result) {
                case Success:
                    r = SUCCESS;
                    break;
                case Failed:
                    r = FAILED;
                    break;
                case PasswordExpired:
                    r = PASSWORD_EXPIRED;
                    break;
                case LoginInactive:
                    r = ACCOUNT_INACTIVE;
                    break;
                case LoginDeleted:
                    r = ACCOUNT_DELETED;
                    break;
                case LoginExpired:
                    r = ACCOUNT_EXPIRED;
                    break;
                case MaxAttemptsExceeded:
                    r = MAX_ATTEMPTS_EXCEEDED;
                    break;
                case ProxyOnly:
                    r = PROXY_ONLY;
                    break;
                case AppVersionTooLow:
                    r = APP_VERSION_TOO_LOW;
                    break;
                case ReadOnlyServer:
                    r = READ_ONLY_SERVER;
                    break;
                case NoPatientAccess:
                    r = NO_PATIENT_ACCESS;
                    break;
                case SecurityException:
                    r = SECURITY_EXCEPTION;
                    break;
                case UserCanceled:
                // A library-expired result is presented to callers as a user cancellation.
                case LibraryExpired:
                    r = USER_CANCELED;
                    break;
                case PatientsLoadFailed:
                    r = PATIENTS_LOAD_FAILED;
                    break;
                case TermsConditionsDeclined:
                    r = TERMS_CONDITIONS_DECLINED;
                    break;
                case TermsConditionsLoadFailed:
                    r = TERMS_CONDITIONS_LOAD_FAILED;
                    break;
                case SecondaryLoginPasswordChanged:
                    r = SECONDARY_LOGIN_PASSWORD_CHANGE;
                    break;
                // Inactive and missing devices are both reported as an invalid auth token, since
                // each means the secondary login cannot proceed.
                case SecondaryLoginDeviceInActive:
                case SecondaryLoginDeviceNotFound:
                case SecondaryLoginInvalidAuthToken:
                    r = SECONDARY_LOGIN_INVALID_AUTH_TOKEN;
                    break;
                case SecondaryLoginPasswordExpired:
                    r = SECONDARY_LOGIN_PASSWORD_EXPIRED;
                    break;
                case SecondaryLoginIncorrectPasscode:
                    r = SECONDARY_LOGIN_WRONG_PASSCODE;
                    break;
                case SecondaryLoginIncorrectPasscodeDisabled:
                    r = SECONDARY_LOGIN_PASSCODE_NOT_SET;
                    break;
                case SecondaryLoginIncorrectBiometric:
                    r = SECONDARY_LOGIN_BIOMETRIC_FAILED;
                    break;
                case SecondaryLoginIncorrectBiometricDisabled:
                    r = SECONDARY_LOGIN_BIOMETRIC_NOT_AVAILABLE;
                    break;
                case MaxAttemptsExceededCanResetPassword:
                    r = MAX_ATTEMPTS_EXCEEDED_CAN_RESET_PASSWORD;
                    break;
                case MaxAttemptsExceededCannotResetPassword:
                    r = MAX_ATTEMPTS_EXCEEDED_CANNOT_RESET_PASSWORD;
                    break;
                case IncorrectPasswordCannotResetPassword:
                    r = INCORRECT_PASSWORD_CANNOT_RESET_PASSWORD;
                    break;
                case ServerOverload:
                    r = SERVER_OVERLOAD;
                    break;
                // Any internal result with no mapping above, including results added later, is
                // reported as a generic server error.
                default:
                    r = SERVER_ERROR;
                    break;
            }

            return r;
        }

        /**
         * Gets the appropriate generic error message given the result.
         *
         * @param callingContext The context from which to retrieve the error message string.
         */
        public abstract String getErrorMessage(@NonNull Context callingContext);
    }

    /** The interface to detect logout updates. */
    public interface IWPOnLogoutListener {
        /**
         * Called when the app asks to reach a state to logout.
         * @param callingActivity The activity prompting the logout.
         */
        void onLogoutStarted(Activity callingActivity);

        /**
         * @return True if the library can abandon its custom UI.
         */
        boolean canDismissUI();

        /**
         * @return True if the library should use its custom UI.
         */
        boolean shouldUseCustomUI();

        /**
         * Called when the app has reached a state to logout.
         * @param callingActivity The activity prompting the logout.
         */
        void onLogoutFinished(Activity callingActivity);
    }

    /**
     * A single shared static listener. Setting a new one replaces the old one, and it stays set
     * until removeOnLogoutListener clears it.
     */
    public static WPAPIAuthentication.IWPOnLogoutListener onLogoutListener;
    /**
     * A public mutable static value, so any code that changes it changes it for every caller.
     */
    public static int WP_RESULT_CONTINUE_LOGIN = 10000;

    /**
     * Starts a login with a username and password.
     * @param onLoginListener A listener for when the user finishes logging in.
     * @return An AsyncTask for performing the login in the background.
     */
    public static AsyncTask login(@NonNull final IWPOnLoginListener onLoginListener,
                                  @NonNull String username,
                                  @NonNull String password,
                                  int requestCode) {
        // The boolean tells the shared login routine that the credential is a password; the token
        // variant below passes false for the same argument.
        return AuthenticationService.login(onLoginListener, username, password, true, requestCode);
    }

    /**
     * Starts a login with a token.
     * @param onLoginListener A listener for when the user finishes logging in.
     * @param token The token to use when loading.
     * @return An AsyncTask for performing the login in the background.
     */
    public static AsyncTask loginWithToken(@NonNull final IWPOnLoginListener onLoginListener,
                                           @NonNull String username,
                                           @NonNull String token,
                                           int requestCode) {
        return AuthenticationService.login(onLoginListener, username, token, false, requestCode);
    }

    /**
     * Starts a secondary login with a passcode.
     * @param onLoginListener A listener for when the user finishes logging in.
     * @param passcode A passcode to authenticate a secondary login.
     * @return An AsyncTask for performing the login in the background.
     */
    public static AsyncTask loginWithPasscode(@NonNull final IWPOnLoginListener onLoginListener,
                                              @NonNull String passcode,
                                              int requestCode) {
        return AuthenticationService.libraryPasscodeLogin(onLoginListener, passcode, requestCode);
    }

    /**
     * Starts a secondary login with biometrics.
     * @param onLoginListener A listener for when the user finishes logging in.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void loginWithBiometric(@NonNull final IWPOnLoginListener onLoginListener, int requestCode) {
        AuthenticationService.libraryBiometricLogin(onLoginListener, requestCode);
    }

    /**
     * Creates an intent that will launch the login activity when started.
     * @return The intent to launch the login activity.
     */
    public static Intent makeLoginIntent(@NonNull Context context) {
        Intent intent;

        // Another authentication component, when registered, supplies the login activity class;
        // otherwise the library's own login activity is used.
        IAuthenticationComponentAPI epicUIAPI = ComponentAPIProvider.getComponentAPIProvider().
                get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if(epicUIAPI != null){
            intent = new Intent(context, epicUIAPI.getClassForLogin());
        } else{
            intent = new Intent(context, LoginActivity.class);
        }

        return intent;
    }

    /**
     * Parses the login result from the Intent that was received by the app
     * @param data The data obtained from the <code>onActivityResult</code> method.
     * @return An object that can be parsed to evaluate the result of the login attempt.
     */
    public static WPLoginResult getLoginResult(Intent data) {
        AuthenticationService.LoginResult result = AuthenticationService.getLoginResult(data);

        return WPLoginResult.getLoginResult(result);
    }

    /**
     * Gets the username to display for a secondary login.
     * @param context The current context.
     * @return The username to display.
     */
    public static String getUsernameForSecondaryLogin(@NonNull Context context) {
        WebServer webServer = WebServer.getServer(context);
        // The saved username is returned only when a secondary login method is enabled; otherwise
        // an empty string is returned so no stored name is shown.
        if (isPasscodeEnabled(context) || isBiometricEnabled(context)) {
            return ThisDevice.getStoredUsername(webServer.getOrgId());
        }

        return "";
    }

    /**
     * Logs the user out.
     */
    public static void logout(Activity activity) {
        TextViewUtil.logout(activity);
    }

    /**
     * Checks if passcode is enabled.
     * @param context The current context.
     * @return Returns true if passcode is enabled.
     */
    public static boolean isPasscodeEnabled(@NonNull Context context) {
        WebServer webServer = WebServer.getServer(context);
        // Both checks are made against the server resolved from the given context, so results can
        // differ between contexts that resolve to different servers.
        return AccountSettingsManager.isLoginSettingAvailable(webServer);
    }

    /**
     * Checks if biometric is enabled.
     * @param context The current context.
     * @return Returns true if biometric is enabled.
     */
    public static boolean isBiometricEnabled(@NonNull Context context) {
        WebServer webServer = WebServer.getServer(context);
        return AccountSettingsManager.isBiometricSettingAvailable(context, webServer);
    }

    /**
     * Sets the listener to get notified when logout is complete.
     * @param listener A listener to get notified when logout is complete.
     */
    public static void setOnLogoutListener(@NonNull IWPOnLogoutListener listener) {
        WPAPIAuthentication.onLogoutListener = listener;
    }

    /**
     * Check if the user is already logged out.
     * @return Returns true if the user is already logged out.
     */
    public static boolean isSAMLLogoutComplete() {
        return TextViewUtil.isSAMLLogoutComplete();
    }

    /**
     * Gets the logout listener.
     */
    public static WPAPIAuthentication.IWPOnLogoutListener getOnLogoutListener() { return onLogoutListener; }

    /**
     * Removes the logout listener.
     */
    public static void removeOnLogoutListener() { onLogoutListener = null; }
}
