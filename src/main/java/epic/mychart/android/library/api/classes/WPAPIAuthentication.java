package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.api.enums.WPAPILoginResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.prelogin.PreLoginHelper;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.Optional;

/**
 * This class provides methods for authenticating, logging out etc.
 */
public final class WPAPIAuthentication
{
    /**
     * An optional key to be used to retrieve the number of remaining passcode attempts on an unsuccessful passcode login.
     *
     * <p>{@see #getLoginResult(Intent)}.</p>
     */
    public static final String REMAINING_PASSCODE_ATTEMPTS_KEY = "RemainingPasscodeAttemptsKey";

    /**
     * It is the result code available for callbacks of {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)}.
     * Your implementation for {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)} should have the logic
     * that calls {@see #loginWithBiometric(IWPOnLoginListener, int)} or {@see #loginWithPasscode(IWPOnLoginListener, String, int)}
     * when it receives {@see #WP_RESULT_CONTINUE_LOGIN}.
     */
    public static int WP_RESULT_CONTINUE_LOGIN = 10000;

    /**
     * Holds the listener set through setOnLogoutListener; it stays null until one is set and again
     * after removeOnLogoutListener.
     */
    private static IWPOnLogoutListener onLogoutListener;

    /**
     * Only one login receiver exists at a time. It is created lazily by getLoginReceiver and
     * cleared by unregisterLoginReceiver once a login event has been handled.
     */
    private static BroadcastReceiver loginReceiver;

    private static void loginWithDeviceToken(IWPOnLoginListener loginListener, int activityRequestCode, PreLoginHelper.Credentials credentials) {
        // A null credentials object means no device-token login can be made, so nothing is
        // registered and the listener gets no broadcast from this path.
        if (credentials == null) {
            return;
        }

        // The receiver is registered before the login starts so that a quick login event cannot be
        // broadcast before anything is listening for it.
        registerLoginReceiver(loginListener, activityRequestCode);
        LoginHelper.performDeviceTokenLogin(
                OrganizationLogin.getSelfSubmittedInstance(WebServer.getBrandedServer(getLoginContext(loginListener))),
                credentials.getUsername(),
                credentials.getPassword(),
                true
        );
    }

    /**
     * Registers for the local login-event action only. The receiver removes itself through
     * finishLogin after the first error or success it sees.
     */
    private static void registerLoginReceiver(IWPOnLoginListener loginListener, int activityRequestCode) {
        BroadcastManager.registerLocalReceiver(
                getLoginContext(loginListener),
                getLoginReceiver(loginListener, activityRequestCode),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT"
        );
    }

    /**
     * Used when the listener has no FragmentActivity. A null fragment or a fragment with no
     * context throws IllegalStateException instead of returning null.
     */
    private static Context getContextFromFragment(IWPOnLoginListener listener) {
        return Optional.ofNullable(listener.getFragment())
                .map(Fragment::getContext)
                .orElseThrow(WPAPIAuthentication::createMissingContextException);
    }

    /**
     * Synchronized so that two threads cannot each build their own receiver. If a receiver already
     * exists, it is returned unchanged, and the listener and request code given here are ignored.
     * A second login started before the first finishes therefore reports to the first caller's
     * listener.
     */
    private static synchronized BroadcastReceiver getLoginReceiver(
            final IWPOnLoginListener loginListener,
            final int activityRequestCode
    ) {
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts with no intent are ignored, and the receiver stays registered.
                    if (intent == null) {
                        return;
                    }

                    // Only LOGIN_ERROR and LOGIN_SUCCESS end the flow. Any other event code is
                    // ignored and leaves the receiver registered.
                    switch (LoginHelper.getEventCode(intent)) {
                        case LOGIN_ERROR:
                            int errorCode = LoginHelper.getResultCode(intent).getValue();
                            Intent resultIntent = new Intent();
                            // The result code goes under the same extra key that getLoginResult
                            // reads, so callers can decode it with that method.
                            resultIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", errorCode);
                            loginListener.onActivityResult(activityRequestCode, Activity.RESULT_CANCELED, resultIntent, null);
                            // Unregistering only after the listener has been called means the next
                            // login gets a new receiver bound to its own listener.
                            WPAPIAuthentication.finishLogin(context);
                            break;
                        case LOGIN_SUCCESS:
                            IDeepLink deepLink = LoginHelper.getDeepLink(intent);
                            Intent successIntent = new Intent();
                            successIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", LoginResultCode.SUCCESS.getValue());
                            // This cast assumes the deep link from LoginHelper also implements
                            // IWPDeepLink. A null deep link passes through as null.
                            loginListener.onActivityResult(activityRequestCode, Activity.RESULT_OK, successIntent, (IWPDeepLink) deepLink);
                            WPAPIAuthentication.finishLogin(context);
                            break;
                    }
                }
            };
        }
        return loginReceiver;
    }

    /**
     * Safe to call more than once: after the first call the field is null and the method does
     * nothing.
     */
    private static void unregisterLoginReceiver(Context context) {
        if (loginReceiver != null) {
            BroadcastManager.unregisterReceiver(context, loginReceiver);
            loginReceiver = null;
        }
    }

    /**
     * The FragmentActivity is preferred; the fragment's context is used only when there is no
     * activity. If neither exists, an IllegalStateException is thrown.
     */
    private static Context getLoginContext(IWPOnLoginListener listener) {
        return Optional.<Context>ofNullable(listener.getFragmentActivity())
                .orElseGet(() -> getContextFromFragment(listener));
    }

    private static IllegalStateException createMissingContextException() {
        return new IllegalStateException(
                "Failed to get context from IWPOnLoginListener. " +
                "Your implementation should define either getFragment or getFragmentActivity."
        );
    }

    private WPAPIAuthentication() {}

    /**
     * Finishes the current login flow if there is one in progress by unregistering its login receiver.
     * @param context A Context used to unregister the login receiver.
     */
    public static void finishLogin(Context context) {
        // Has no effect when no login is in progress.
        unregisterLoginReceiver(context);
    }

    /**
     * Return a {@see WPAPILoginResult} from an Intent so that to determine the login is success or failed and handling the failure.
     * @param intent The intent as a parameter of {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)}.
     * @return a {@see WPAPILoginResult} as a parameter so as to handle failure error.
     */
    public static WPAPILoginResult getLoginResult(Intent intent) {
        // A missing extra defaults to -1, and that value is passed on to LoginResultCode.fromInt
        // for mapping.
        return WPAPILoginResult.getLoginResult(LoginResultCode.fromInt(intent.getIntExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", -1)));
    }

    /**
     * Retrieves the getter of the {@see IWPOnLogoutListener} instance
     * @return Returns the {@see IWPOnLogoutListener} that was set in {@see #setOnLogoutListener(IWPOnLogoutListener)}
     */
    public static IWPOnLogoutListener getOnLogoutListener() {
        return onLogoutListener;
    }

    /**
     * Retrieve a stored username, which you could pass as the first parameter of {@see #loginWithToken(IWPOnLoginListener, String, String, int)},
     * if passcode or biometric secondary login is enabled.
     * @param context a {@see Context} for getting the username
     * @return a stored username if passcode or biometric secondary login is enabled, otherwise, return an empty string.
     */
    public static String getUsernameForSecondaryLogin(@NonNull Context context) {
        WebServer server = WebServer.getBrandedServer(context);
        // A stored username is returned only when passcode or biometric login is enabled.
        // Otherwise the result is an empty string, never null.
        if (isPasscodeEnabled(context) || isBiometricEnabled(context)) {
            return ThisDevice.getStoredUsername(server.getOrgId());
        } else {
            return "";
        }
    }

    /**
     * Whether biometric secondary login is enabled
     * @param context a {@see Context} for acquiring biometric status
     * @return true if biometric secondary login is enabled, otherwise, false.
     */
    public static boolean isBiometricEnabled(@NonNull Context context) {
        WebServer server = WebServer.getBrandedServer(context);
        return AccountSettingsManager.isBiometricSettingAvailable(context, server);
    }

    /**
     * Whether passcode secondary login is enabled
     * @param context a {@see Context} for acquiring passcode status
     * @return true if passcode secondary login is enabled, otherwise, false.
     */
    public static boolean isPasscodeEnabled(@NonNull Context context) {
        WebServer server = WebServer.getBrandedServer(context);
        return AccountSettingsManager.isLoginSettingAvailable(server);
    }

    /**
     * Whether SAML logout is complete
     * @return true if SAML logout is complete, otherwise, false.
     */
    public static boolean isSAMLLogoutComplete() {
        return TextViewUtil.isSAMLLogoutComplete();
    }

    /**
     * Login with the given username/password credentials.
     *
     * <p>Use {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)} to determine requestCode/error etc.</p>
     *
     * @param loginListener a {@see IWPOnLoginListener} that receives the login result.
     * @param username The username to be used in the login
     * @param password The password to be used in the login.
     * @param activityRequestCode the request code passed back to {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)}.
     */
    public static void login(@NonNull final IWPOnLoginListener loginListener,
                             @NonNull final String username,
                             @NonNull final String password,
                             final int activityRequestCode) {
        // As with the other login paths, the receiver must be registered before the login request
        // is made.
        registerLoginReceiver(loginListener, activityRequestCode);
        LoginHelper.performUsernamePasswordLogin(
                OrganizationLogin.getSelfSubmittedInstance(WebServer.getBrandedServer(getLoginContext(loginListener))),
                username,
                password,
                false
        );
    }

    /**
     * Login with biometrics. This method will handle the secondary login logic and authentication with biometrics.
     *
     * <p>Use {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)} to determine requestCode/error/deeplink etc.</p>
     *
     * @param loginListener a {@see IWPOnLoginListener} that receives the login result.
     * @param activityRequestCode the request code passed back to {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)}.
     */
    public static void loginWithBiometric(
            @NonNull IWPOnLoginListener loginListener,
            int activityRequestCode
    ) {
        PreLoginHelper.loginWithBiometrics(
                loginListener,
                activityRequestCode,
                (credentials) -> loginWithDeviceToken(
                        loginListener,
                        activityRequestCode,
                        credentials
                )
        );
    }

    /**
     * Login by using the given passcode.
     *
     * <p>Use {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)} to determine requestCode/error etc.</p>
     *
     * @param loginListener a {@see IWPOnLoginListener} that receives the login result.
     * @param passcode the passcode to be used in the login
     * @param activityRequestCode the request code passed back to {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)}.
     */
    public static void loginWithPasscode(
            @NonNull IWPOnLoginListener loginListener,
            @NonNull String passcode,
            int activityRequestCode
    ) {
        PreLoginHelper.Credentials credentials = PreLoginHelper.loginWithPasscode(
                loginListener,
                passcode,
                activityRequestCode
        );
        // A null result means the passcode did not yield credentials, so no receiver is registered
        // and no login request is made.
        if (credentials == null) {
            return;
        }

        registerLoginReceiver(loginListener, activityRequestCode);
        LoginHelper.performDeviceTokenLogin(
                OrganizationLogin.getSelfSubmittedInstance(WebServer.getBrandedServer(getLoginContext(loginListener))),
                credentials.getUsername(),
                credentials.getPassword(),
                false
        );
    }

    /**
     * Login with the given username/token credentials.
     *
     * <p>Use {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)} to determine requestCode/error etc.</p>
     *
     * @param loginListener a {@see IWPOnLoginListener} that receives the login result.
     * @param username a username to be used in the login; use {@see #getUsernameForSecondaryLogin(Context)} to retrieve a stored username.
     * @param token a token to be used in the login
     * @param activityRequestCode the request code passed back to {@see IWPOnLoginListener#onActivityResult(int, int, Intent, IWPDeepLink)}.
     */
    public static void loginWithToken(@NonNull final IWPOnLoginListener loginListener, final String username, @NonNull final String token, final int activityRequestCode) {
        registerLoginReceiver(loginListener, activityRequestCode);
        LoginHelper.performTokenLogin(
                OrganizationLogin.getSelfSubmittedInstance(WebServer.getBrandedServer(getLoginContext(loginListener))),
                username,
                token,
                false
        );
    }

    /**
     * Ends the user's MyChart session.
     *
     * To customize user logout behaviour, provide an implementation for {@see IWPOnLogoutListener} class
     * and set it by using {@see #setOnLogoutListener(IWPOnLogoutListener)}.
     *
     * @param activity the activity that logout starts
     */
    public static void logout(Activity activity) {
        TextViewUtil.logout(activity);
    }

    /**
     * Creates and returns a new intent for the {@see LoginActivity}.
     *
     * @param context the main context for the application.
     * @return the login intent.
     */
    public static Intent makeLoginIntent(@NonNull Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Remove an existing {@see IWPOnLogoutListener} instance set by using {@see #setOnLogoutListener(IWPOnLogoutListener)}.
     */
    public static void removeOnLogoutListener() {
        onLogoutListener = null;
    }

    /**
     * Provides an implementation of the {@see IWPOnLogoutListener} interface. Your implementation can customize user logout behaviour.
     *
     * @param onLogoutListener Instance of {@see IWPOnLogoutListener} for customizing logout behaviour
     */
    public static void setOnLogoutListener(@NonNull IWPOnLogoutListener onLogoutListener) {
        WPAPIAuthentication.onLogoutListener = onLogoutListener;
    }
}
