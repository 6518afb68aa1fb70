package epic.mychart.android.library.accountsettings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.general.ProxyUser;

/**
 * Checks whether the logged-in user has any account setting to manage (password, notifications, notification
 * preferences), and remembers the answer for the session.
 */
public final class AccountSettingsChecker {
    /**
     * The answer of the session's check, or null until the user's settings have been checked.
     */
    @Nullable
    private static Boolean s_isAccountSettingsAvailable;

    private AccountSettingsChecker() {
    }

    /**
     * @return True when the logged-in user can change the password or manage notifications or preferences.
     */
    public static synchronized boolean isAccountSettingsAvailable() {
        if (s_isAccountSettingsAvailable == null) {
            // Without a logged-in user nothing is checked, so the next call checks again.
            if (ProxyUser.getCurrentUserOrNull() == null) {
                return false;
            }
            s_isAccountSettingsAvailable = AccountSettingsManager.isPasswordChangeAvailable()
                    || AccountSettingsManager.canShowNotificationSettings()
                    || AccountSettingsManager.isNotificationPreferencesEditable()
                    || AccountSettingsManager.hasCommunicationPreferences();
        }
        return s_isAccountSettingsAvailable;
    }

    /**
     * Forgets the session's answer, for instance when the session state is cleared.
     * @param context  The calling context
     * @param recheck  True to check the logged-in user's settings again right away
     * @param callback Told once the reset (and the new check) is done, may be null
     */
    public static void reset(@NonNull Context context, boolean recheck, @Nullable AccountSettingsManager.SimpleCallback callback) {
        synchronized (AccountSettingsChecker.class) {
            s_isAccountSettingsAvailable = null;
        }
        if (recheck) {
            isAccountSettingsAvailable();
        }
        if (callback != null) {
            callback.onComplete();
        }
    }
}
