package epic.mychart.android.library.customactivities;

import epic.mychart.android.library.accountsettings.NotificationActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Base of the screens shown once the user has signed in. A push notification opened without a
 * session is routed by the first of these screens to resume after sign-in.
 */
public abstract class PostLoginMyChartActivity extends MyChartActivity {
    /**
     * Set by NotificationActivity when a notification arrived without a session; its routing
     * waits for sign-in.
     */
    public static boolean pendingNotification = false;
    /**
     * Set by NotificationActivity when a notification belongs to another organization than the
     * signed-in one; LoginActivity.pendingOrgId names that organization.
     */
    public static boolean pendingOrgSwitch = false;

    @Override
    public void onResume() {
        super.onResume();
        if (pendingNotification && TextViewUtil.isAuthenticated()) {
            pendingNotification = false;
            NotificationActivity.handleNotificationRouting(false);
        }
    }

    /**
     * Looks again for an upcoming appointment whose arrival this device should watch for.
     */
    public void checkAppointmentLocation() {
        AppointmentLocationManager.refreshMonitoring(this);
    }
}
