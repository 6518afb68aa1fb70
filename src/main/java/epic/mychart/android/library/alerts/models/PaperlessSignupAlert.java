package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPPaperlessSignupAlert;
import epic.mychart.android.library.billing.PaperlessSignupActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * The data model for a Paperless Signup Alert.
 */
public class PaperlessSignupAlert extends AbstractAlert implements IWPPaperlessSignupAlert
{
    /**
     * Instantiates a new PaperlessSignupAlert
     *
     * @param dummyAlert Dummy alert to copy alert data from.
     */
    public PaperlessSignupAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
    }

    /**
     * Gets the intent to start if the user taps on this alert.
     *
     * @return The intent to start if the user taps on this alert.
     */
    @Override
    public Intent getIntent(Context context)
    {
        // The alert is handed to the signup screen so that screen can read the alert's data.
        return PaperlessSignupActivity.createIntent(context, this);
    }

    /**
     * Gets the bitmap to be displayed in the Alerts list.
     *
     * @return The bitmap to be displayed in the Alerts list.
     */
    @Override
    public Bitmap getBitmap()
    {
        // Uses the bitmap of the billing accounts feature.
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    /**
     * Gets the icon resource id.
     *
     * @return The icon resource id.
     */
    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_billing;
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
        // This is the only alert type here that offers 'Ignore'; it is pinned but can still be
        // dismissed.
        return true;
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
        // A fixed string with no count or patient arguments.
        return context.getString(R.string.wp_alert_paperlesssignup);
    }
}
