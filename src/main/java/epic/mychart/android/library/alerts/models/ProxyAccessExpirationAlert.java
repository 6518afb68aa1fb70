package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.FormattedAlertDate;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPProxyAccessExpirationAlert;

/**
 * The data model for a Proxy Access Expiration Alert.
 */
public class ProxyAccessExpirationAlert extends AbstractAlert implements IWPProxyAccessExpirationAlert
{
    private FormattedAlertDate expirationDate;

    /**
     * Instantiates a new ProxyAccessExpirationAlert.
     *
     * @param patientIndex The index of the patient that owns this alert from the proxies list.
     * @param formattedDate The date that the proxy access expires on.
     */
    public ProxyAccessExpirationAlert(int patientIndex, String formattedDate)
    {
        // Built from a date rather than from server alert data, so the base fields are set by hand
        // below.
        super(null);

        this.patientIndex = patientIndex;
        this.count = 1;
        this.alertType = AlertType.PROXY_ACCESS_EXPIRATION;
        // Integer.MIN_VALUE is the lowest possible priority, the opposite end from the push
        // registration alert.
        this.priority = Integer.MIN_VALUE;

        // The date comes in already formatted and is wrapped without parsing.
        this.expirationDate = FormattedAlertDate.fromFormattedDate(formattedDate);
    }

    /**
     * Gets the intent to start if the user taps on this alert.
     *
     * @return The intent to start if the user taps on this alert.
     */
    @Override
    public Intent getIntent(Context context)
    {
        // Informational only; tapping opens nothing.
        return null;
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
        return R.drawable.wp_alert_access_expiry;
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
        // The expiration date is read without a null check, so the constructor's formattedDate
        // must lead to a usable date.
        return context.getString(R.string.wp_alert_proxyaccessexpiration, getPatient().getNickname(), getExpirationDate().getFormattedDate());
    }

    /**
     * Gets the expiration date of the proxy access.
     *
     * @return The expiration date of the proxy access.
     */
    @Override
    public IWPFormattedDate getExpirationDate()
    {
        return expirationDate;
    }
}
