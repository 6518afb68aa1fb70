package epic.mychart.android.library.api.trackmyhealth;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * WPAPITrackMyHealth provides programmatic access to the Track My Health section of the
 * application.
 */

public final class WPAPITrackMyHealth {
    /**
     * Checks whether the Track My Health section is available.
     *
     * @deprecated
     **/
    @Deprecated
    public static WPAPIAccessResult accessResultForTrackMyHealth() {
        // The checks run in a fixed order, so a logged-out user gets NOT_AUTHENTICATED even when
        // the server or security checks would also fail.
        if (!TextViewUtil.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        if (!BaseFeatureType.TRACK_MY_HEALTH.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        if (!BaseFeatureType.TRACK_MY_HEALTH.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns an Intent to launch the Track My Health activity.
     *
     * @param context The context your application currently exists in.
     * @return null if accessResultForTrackMyHealth() != WPAPIAccessResult.ACCESS_ALLOWED.
     * @deprecated
     **/
    @Deprecated
    public static Intent makeTrackMyHealthIntent(@NonNull Context context) {
        // Any result other than ACCESS_ALLOWED gives null instead of an Intent, so callers must
        // check for null before starting it.
        if (accessResultForTrackMyHealth() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        Class activityClass = BaseFeatureType.TRACK_MY_HEALTH.getActivityClass();
        return new Intent(context, activityClass);
    }
}
