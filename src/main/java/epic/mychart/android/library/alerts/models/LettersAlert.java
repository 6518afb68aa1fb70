package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewLettersAlert;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.letters.WebLettersActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * The data model for a New Letter(s) Alert.
 */
public class LettersAlert extends AbstractAlert implements IWPNewLettersAlert
{
    /**
     * Instantiates a new LettersAlert.
     *
     * @param dummyAlert Dummy alert to copy alert data from.
     */
    public LettersAlert(DummyAlert dummyAlert)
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
        // The alert itself is passed so the letters screen can read its patient and count.
        return WebLettersActivity.createIntent(context, this);
    }

    /**
     * Gets the bitmap to be displayed in the Alerts list.
     *
     * @return The bitmap to be displayed in the Alerts list.
     */
    @Override
    public Bitmap getBitmap()
    {
        return BaseFeatureType.LETTERS.getBitmap();
    }

    /**
     * Gets the icon resource id.
     *
     * @return The icon resource id.
     */
    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_letters;
    }

    /**
     * Returns whether this alert should be pinned in the alerts list.
     *
     * @return Whether this alert should be pinned in the alerts list.
     */
    @Override
    public boolean isPinned()
    {
        // Pinned and not dismissable, so the alert stays at the top of the list until its count is
        // cleared on the server.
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
        // Hidden whenever the server does not support the Letters feature, even when the alert has
        // a count.
        return !BaseFeatureType.LETTERS.isServerSupported();
    }

    /**
     * Gets the string to display for this alert in the alerts list.
     *
     * @return The string to display for this alert in the alerts list.
     */
    @Override
    public String getDisplayString(Context context)
    {
        // Index 0 together with a patient login, or with no current user, is the user's own
        // record, so the short plural without a nickname is used; any other index or a proxy login
        // names the patient by nickname.
        if (getPatientIndex() == 0 && (ProxyUser.getCurrentUserOrNull() == null || ProxyUser.getCurrentUserOrNull().isPatient()))
        {
            //A2D, A2D+PROXY - Most common scenario
            return context.getResources().getQuantityString(R.plurals.wp_alert_newletter, getCount(), getCount());
        }
        else
        {
            //Person is a Proxy viewing himself/herself, or viewing a patient
            return context.getResources().getQuantityString(R.plurals.wp_alert_newletter_pt, getCount(), getPatient().getNickname(), getCount());

        }
    }
}
