/*
 * Signs the user out and wipes stored sign-in data. clearAllData chooses between a light wipe,
 * which drops tokens and the last user id, and a full one, which also removes the saved user,
 * resets notification preferences and cancels notifications and their jobs.
 * clearUserInformationAndSettings runs these steps in order; each can also be called alone.
 */
package edu.alrizo.alrizo.utility;

import android.content.Context;

import edu.alrizo.alrizo.ui.login.AuthHelper;

public class ClearUserInfoHelper {
    public final Context context;
    public final boolean clearAllData;

    public ClearUserInfoHelper(Context context, boolean clearAllData) {
        this.context = context;
        this.clearAllData = clearAllData;
    }

    // Notifications
    public final void clearNotifications() {
        NotificationTasksHelper.clearNotifications(context);
    }

    /**
     * Blanks the three push notification preference strings and turns the radiology info flag back
     * on.
     */
    public final void resetPreferences() {
        UserPreferences alriZoPrefs = new UserPreferences(context);
        alriZoPrefs.setStringPreferenceByName("PREF_NOTIFICATION_CONTENT_PUSH", "");
        alriZoPrefs.setStringPreferenceByName("PREF_NOTIFICATION_APPOINTMENT_PUSH", "");
        alriZoPrefs.setStringPreferenceByName("PREF_NOTIFICATION_POS_PUSH", "");
        alriZoPrefs.setShowInfoRadiology(true);

    }

    public final void signOff() {
        AuthHelper.signOff(context, null);
    }

    public void clearUserInformationAndSettings() {
        signOff();
        clearStoredData();
        if (clearAllData) {
            resetPreferences();
            clearNotifications();
        }
    }

    public final void clearStoredData() {
        UserPreferences alriZoPrefs = new UserPreferences(context);

        if (clearAllData) {
            alriZoPrefs.setPrefLastAuth(null);
            AuthHelper.clearLastKnownInfo(context);
            InternalStorage internalStorage = new InternalStorage();
            internalStorage.deleteExistingUser(context);
        }
        // Tokens and the last logged-on id are cleared in both modes. Only a full wipe touches the
        // last-auth value, the last known info and the saved user file.
        SecureStorage.Companion.deleteSavedTokens(context);

        alriZoPrefs.setPrefLastLoggedOnUserId("");
    }
}
