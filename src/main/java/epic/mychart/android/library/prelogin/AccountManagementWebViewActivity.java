package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;

import java.util.Map;

/**
 * The organization's account management web pages, opened before login: sign up, username
 * recovery and password recovery (also when the password attempts are used up). Each page is the
 * server's URL for that workflow.
 */
public class AccountManagementWebViewActivity extends TitledWebViewActivity {

    public enum AcctManagementType {
        SignUp,
        UsernameRecovery,
        PasswordRecovery,
        ResetPasswordOnMaxPasswordAttemptsExceeded
    }

    public static Intent createIntent(@NonNull Context context, @NonNull WebServer server, @NonNull AcctManagementType type) {
        return createIntentWithParams(context, server, type, null, null);
    }

    public static Intent makeIntent(@NonNull Context context, @NonNull WebServer server, @NonNull AcctManagementType type) {
        return createIntent(context, server, type);
    }

    /**
     * The theme is the organization's login theme; the page brings its own styling, so it is not
     * passed on.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull WebServer server, @NonNull AcctManagementType type, @Nullable IPETheme theme) {
        return createIntentWithParams(context, server, type, theme, null);
    }

    /**
     * @param queryParams Query parameters added to the page's URL (e.g. of a sign-up invitation).
     */
    public static Intent createIntentWithParams(@NonNull Context context, @NonNull WebServer server, @NonNull AcctManagementType type,
                                                @Nullable IPETheme theme, @Nullable Map<String, String> queryParams) {
        Uri.Builder url = Uri.parse(getUrl(server, type)).buildUpon();
        if (queryParams != null) {
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        Intent intent = new Intent(context, AccountManagementWebViewActivity.class);
        intent.putExtra("titled web url", url.build().toString());
        intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title", context.getString(getTitle(type)));
        // Button type 1 gives the close menu button.
        intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 1);
        return intent;
    }

    private static String getUrl(WebServer server, AcctManagementType type) {
        switch (type) {
            case SignUp:
                return server.getSignupUrl();
            case UsernameRecovery:
                return server.getUsernameRecoveryUrl();
            default:
                return server.getPasswordRecoveryUrl();
        }
    }

    private static int getTitle(AcctManagementType type) {
        switch (type) {
            case SignUp:
                return R.string.wp_login_sign_up;
            case UsernameRecovery:
                return R.string.wp_login_forgot_username;
            default:
                return R.string.wp_login_forgot_password;
        }
    }
}
