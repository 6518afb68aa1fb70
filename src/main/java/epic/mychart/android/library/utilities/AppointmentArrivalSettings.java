package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;

/**
 * The user's setting for appointment arrival (the location opt-in that arrival monitoring runs
 * on), and what the feature needs besides it.
 */
public final class AppointmentArrivalSettings {

    private AppointmentArrivalSettings() {
    }

    /**
     * Whether one of the user's people holds the arrival security points.
     */
    public static boolean hasSecurity() {
        return LocationUtil.hasAnyArrivalUser();
    }

    /**
     * Whether the user has ever turned the setting on or off.
     */
    public static boolean isSettingConfigured() {
        return AppPreferences.contains(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? TextViewUtil.getForegroundLocationKey() : TextViewUtil.getLegacyForegroundLocationKey());
    }

    public static boolean isSettingEnabled() {
        return LocationUtil.isForegroundLocationAllowed();
    }

    public static void setSettingEnabled(boolean enabled) {
        LocationUtil.setLocationAllowed(enabled);
    }

    /**
     * Whether the location permissions and service, and the alarms, that monitoring needs are there.
     */
    public static boolean hasRequiredPermissions(Context context) {
        return LocationUtil.isArrivalReady(context);
    }
}
