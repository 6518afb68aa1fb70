package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment;
import epic.mychart.android.library.alerts.FormattedAlertDate;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPPasswordExpireAlert;

/**
 * The data model for a Password Expiration Alert.
 */
public class PasswordExpireAlert extends AbstractAlert implements IWPPasswordExpireAlert
{
    private FormattedAlertDate expirationDate;

    /**
     * Instantiates a new PasswordExpireAlert.
     *
     * @param context The context that owns the specified model data.
     * @param dummyAlert Dummy alert to copy alert data from.
     */
    public PasswordExpireAlert(Context context, DummyAlert dummyAlert)
    {
        super(dummyAlert);

        // The expiration date may be null; getDisplayString then returns an empty string.
        this.expirationDate = FormattedAlertDate.create(context, dummyAlert);
    }

    /**
     * Gets the intent to start if the user taps on this alert.
     *
     * @return The intent to start if the user taps on this alert.
     */
    @Override
    public Intent getIntent(Context context)
    {
        // Opens account settings, where the password can be changed.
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
        // Hidden when the password cannot be changed, since tapping leads to account settings.
        return !AccountSettingsManager.isPasswordChangeAvailable();
    }

    /**
     * Gets the string to display for this alert in the alerts list.
     *
     * @return The string to display for this alert in the alerts list.
     */
    @Override
    public String getDisplayString(Context context)
    {
        // The null check stops the formatted date from being read when no date could be built.
        return getExpirationDate() == null ? "" : context.getString(R.string.wp_alert_passwordexpire, getExpirationDate().getFormattedDate());
    }

    /**
     * Gets the expiration date of the current user's password.
     *
     * @return The expiration date of the current user's password.
     */
    @Override
    public IWPFormattedDate getExpirationDate()
    {
        return expirationDate;
    }
}
