package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The MyChart public API class for prelogin actions
 * @Public
 */
public class WPAPIPrelogin {
    /**
     * Returns the intent to recover a lost password
     * @param context The context associated with this action.
     * @return The intent to begin password recovery action
     * @Public
     */
    public static Intent makeRecoverPasswordIntent(@NonNull Context context) {
        // Each prelogin intent uses the branded server for this context and no extra argument.
        WebServer webServer = WebServer.getBrandedServer(context);
        // Opens the account management web flow in password recovery mode.
        return AccountManagementWebViewActivity.createIntent(context, webServer, AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery, null);
    }

    /**
     * Returns the intent to recover a lost username
     * @param context The context associated with this action.
     * @return The intent to begin username recovery action
     * @Public
     */
    public static Intent makeRecoverUsernameIntent(@NonNull Context context) {
        WebServer webServer = WebServer.getBrandedServer(context);
        // Same flow in username recovery mode.
        return AccountManagementWebViewActivity.createIntent(context, webServer, AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery, null);
    }

    /**
     * Returns the intent to recover or reset a password locked due to exceeding the maximum password attempts
     * @param context The context associated with this action.
     * @return The intent to begin the maximum password attempts exceeded action
     * @Public
     */
    public static Intent makeResetPasswordOnMaxPasswordAttemptsExceededIntent(@NonNull Context context) {
        WebServer webServer = WebServer.getBrandedServer(context);
        // Same flow for an account locked after too many password attempts.
        return AccountManagementWebViewActivity.createIntent(context, webServer, AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded, null);
    }

    /**
     * Returns the intent to launch the sign-up activity
     * @param context The context associated with this action.
     * @return The intent to begin the sign-up action
     * @Public
     */
    public static Intent makeSignUpIntent(@NonNull Context context) {
        WebServer webServer = WebServer.getBrandedServer(context);
        // Same flow in sign-up mode.
        return AccountManagementWebViewActivity.createIntent(context, webServer, AccountManagementWebViewActivity.AcctManagementType.SignUp, null);
    }
}
