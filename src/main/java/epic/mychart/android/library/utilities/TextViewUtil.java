package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.LogoutManager;
import epic.mychart.android.library.general.ProxyUser;

import java.io.Closeable;
import java.io.IOException;

/**
 * Sets the texts of labels that show only when they have something to say, closes streams
 * without raising, and answers and ends the sign-in state of the session.
 */
public final class TextViewUtil {

    private TextViewUtil() {
    }

    /**
     * Sets the text and shows the label, or hides it (GONE) when the text is null or empty.
     */
    public static void setText(@Nullable TextView textView, @Nullable CharSequence text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        textView.setVisibility(TextUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static void setTextOrHide(@Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
    }

    public static void setDisplayText(@Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
    }

    public static void setOptionalText(@Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
    }

    /**
     * Shows the label text when the value is not empty; hides the label otherwise.
     */
    public static void setLabelOrHide(@Nullable TextView textView, @Nullable CharSequence value, @Nullable CharSequence label) {
        setText(textView, TextUtil.isEmpty(value) ? null : label);
    }

    /**
     * Sets the text and shows the container holding the label, or hides the container when the
     * text is null or empty.
     */
    public static void setTextOrHideContainer(@Nullable View container, @Nullable TextView textView, @Nullable CharSequence text) {
        setText(textView, text);
        if (container != null) {
            container.setVisibility(TextUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeStream(@Nullable Closeable closeable) {
        closeQuietly(closeable);
    }

    /**
     * Lets the activity's window be captured in screenshots and the recent-apps preview, or
     * marks it secure.
     */
    public static void applyScreenshotSetting(Activity activity, boolean screenshotsAllowed) {
        if (screenshotsAllowed) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The logout in progress, kept so it lives until it finishes.
     */
    @Nullable
    private static LogoutManager logoutManager;

    /**
     * Someone is signed in, whether or not the session has since timed out.
     */
    public static boolean isLoggedIn() {
        return ProxyUser.getCurrentUserOrNull() != null;
    }

    /**
     * Someone is signed in and the session has not timed out.
     */
    public static boolean isAuthenticated() {
        return ProxyUser.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED;
    }

    /**
     * No SAML session is left whose cookies logout still has to clear.
     */
    public static boolean isSAMLLogoutComplete() {
        return !SamlSessionManager.hasSessionToClear();
    }

    public static void logout(Context context) {
        logout(context, false, null);
    }

    public static void logout(Context context, boolean finishAfterLogout) {
        logout(context, finishAfterLogout, null);
    }

    /**
     * Starts logout; onAfterLogout runs once it has finished.
     */
    public static void logout(Context context, boolean finishAfterLogout, @Nullable Runnable onAfterLogout) {
        logoutManager = new LogoutManager();
        logoutManager.logout(context, finishAfterLogout, onAfterLogout);
    }
}
