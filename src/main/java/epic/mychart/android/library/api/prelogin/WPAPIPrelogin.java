package epic.mychart.android.library.api.prelogin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * WPAPIPrelogin holds the methods used to make AccountManagementWebViewActivity intents
 */
public class WPAPIPrelogin {
    /**
     * makeRecoverPasswordIntent returns an intent that when started will launch AccountManagementWebViewActivity
     * configured for password recovery.
     *
     * @param context
     * @return intent that launches AccountManagementWebViewActivity configured for password recovery
     */
    public static Intent makeRecoverPasswordIntent(@NonNull Context context) {
        // The server is read from the context when the intent is built, so changing the selected
        // server later does not change an intent already made.
        return AccountManagementWebViewActivity.makeIntent(context, WebServer.getSelectedServer(context), AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery);
    }

    /**
     * makeRecoverUsernameIntent returns an intent that when started will launch AccountManagementWebViewActivity
     * configured for username recovery.
     *
     * @param context
     * @return intent that launches AccountManagementWebViewActivity configured for username recovery
     */
    public static Intent makeRecoverUsernameIntent(@NonNull Context context) {
        // Only the AcctManagementType differs between these builders; the selected server is
        // looked up the same way in each.
        return AccountManagementWebViewActivity.makeIntent(context, WebServer.getSelectedServer(context), AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery);
    }

    /**
     * makeResetPasswordOnMaxPasswordAttemptsExceededIntent returns an intent that when started will launch AccountManagementWebViewActivity
     * configured for password recovery when the max number of password attempts has been exceeded.
     *
     * @param context
     * @return intent that launches AccountManagementWebViewActivity configured for resetting password after attempts exceeded
     */
    public static Intent makeResetPasswordOnMaxPasswordAttemptsExceededIntent(@NonNull Context context) {
        // This uses the ResetPasswordOnMaxPasswordAttemptsExceeded type rather than
        // PasswordRecovery, so the web view can treat the lockout case separately.
        return AccountManagementWebViewActivity.makeIntent(context, WebServer.getSelectedServer(context), AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded);
    }

    /**
     * makeSignUpIntent returns an intent that when started will launch AccountManagementWebViewActivity
     * configured for sign up.
     *
     * @param context
     * @return intent that launches AccountManagementWebViewActivity configured for signing up
     */
    public static Intent makeSignUpIntent(@NonNull Context context) {
        // Like the recovery intents, this can be built before login because it needs only the
        // context and the selected server.
        return AccountManagementWebViewActivity.makeIntent(context, WebServer.getSelectedServer(context), AccountManagementWebViewActivity.AcctManagementType.SignUp);
    }
}
