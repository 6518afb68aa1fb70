package epic.mychart.android.library.api.healthreminders;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * This API class provides an interface for the Health Reminders feature.
 */
@Deprecated
public final class WPAPIHealthReminders {

    /**
     * <p>This method is used to retrieve the {@link WPAPIAccessResult} for the Health Reminders feature.
     * This method retrieves the status of the Health Reminders feature for the given user.
     *
     * @return The WPAPIAccessResult for the Health Reminders feature.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForHealthReminders() {
        // Checks run in a fixed order and the first failure wins, so an unauthenticated user gets
        // NOT_AUTHENTICATED even when the server or security checks would also fail.
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.HEALTH_REMINDERS_LIST.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.HEALTH_REMINDERS_LIST.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        } else  if (AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.TODO)) {
            return WPAPIAccessResult.FEATURE_DEPRECATED;
        }
        // Reached only when authenticated, server supported, security enabled and not deprecated.
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * <p>This method returns an {@link Intent} that you can pass to {@link Context#startActivity(Intent)} to start the
     * Health Reminders activity.
     * If neither {@link WPAPIAccessResult#ACCESS_ALLOWED} nor {@link WPAPIAccessResult#FEATURE_DEPRECATED} is obtained by
     * calling {@link WPAPIHealthReminders#accessResultForHealthReminders()}, you will get null if you call this method.
     *
     * @param context The context within which to create the intent.
     *
     * @return An {@link Intent} corresponding to the Health Reminders Activity, or null.
     */
    @Deprecated
    public static Intent makeHealthRemindersIntent(@NonNull Context context) {
        // A deprecated feature still opens its activity
        if (accessResultForHealthReminders() != WPAPIAccessResult.ACCESS_ALLOWED &&
                accessResultForHealthReminders() != WPAPIAccessResult.FEATURE_DEPRECATED) {
            // Any result other than ACCESS_ALLOWED or FEATURE_DEPRECATED, such as
            // NOT_AUTHENTICATED, gives null.
            return null;
        }

        return new Intent(context, BaseFeatureType.HEALTH_REMINDERS_LIST.getActivityClass());
    }
}
