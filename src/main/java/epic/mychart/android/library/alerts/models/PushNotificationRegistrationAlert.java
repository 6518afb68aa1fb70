package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPAlert;

/**
 * The data model for a Push Notification Registration Alert.
 */
public class PushNotificationRegistrationAlert extends AbstractAlert implements IWPAlert
{
    /**
     * Instantiates a new PushNotificationRegistrationAlert.
     *
     * @param patientIndex The index of the patient that this alert belongs to from the proxies list.
     */
    public PushNotificationRegistrationAlert(int patientIndex)
    {
        // Created locally with no server data, so count, type, patient and priority are set here.
        super(null);

        this.count = 1;
        this.alertType = AlertType.PUSH_NOTIFICATION_REGISTRATION;
        this.patientIndex = patientIndex;
        // Integer.MAX_VALUE is the highest possible priority, the opposite end from proxy access
        // expiration.
        this.priority = Integer.MAX_VALUE;
    }

    /**
     * Gets the intent to start if the user taps on this alert.
     *
     * @return The intent to start if the user taps on this alert.
     */
    @Override
    public Intent getIntent(Context context)
    {
        // Opens account settings, where push notifications can be registered.
        return AccountSettingsFragment.createIntent(context);
    }

    /**
     * Gets the bitmap to be displayed in the Alerts list.
     *
     * @return The bitmap to be displayed in the Alerts list.
     */
    @Override
    public Bitmap getBitmap()
    {
        return null;
    }

    /**
     * Gets the icon resource id.
     *
     * @return The icon resource id.
     */
    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_accountsettings;
    }

    /**
     * Returns whether this alert should be pinned in the alerts list.
     *
     * @return Whether this alert should be pinned in the alerts list.
     */
    @Override
    public boolean isPinned()
    {
        return true;
    }

    /**
     * Returns whether this alert should display the 'Ignore' option in the alerts list.
     *
     * @return Whether this alert should display the 'Ignore' option in the alerts list.
     */
    @Override
    public boolean isDismissable()
    {
        return false;
    }

    /**
     * Returns whether this alert should be suppressed from the alerts list.
     *
     * @return Whether this alert should be suppressed from the alerts list.
     */
    @Override
    public boolean isSuppressed()
    {
        return false;
    }

    /**
     * Gets the string to display for this alert in the alerts list.
     *
     * @return The string to display for this alert in the alerts list.
     */
    @Override
    public String getDisplayString(Context context)
    {
        // A fixed string; the count is always 1 and is not shown.
        return context.getString(R.string.wp_alert_pushnotifications);
    }
}
