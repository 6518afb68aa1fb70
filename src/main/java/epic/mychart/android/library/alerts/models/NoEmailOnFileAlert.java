package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNoEmailOnFileAlert;

/**
 * The data model for the No Email Alert.
 */
public class NoEmailOnFileAlert extends AbstractAlert implements IWPNoEmailOnFileAlert
{
    /**
     * Instantiates a new NoEmailOnFileAlert.
     *
     * @param dummyAlert Dummy alert to copy alert data from.
     */
    public NoEmailOnFileAlert(DummyAlert dummyAlert)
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
        // There is no screen to open from this alert, so the intent is null.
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
        // Uses the messages icon because this alert has no icon of its own.
        return R.drawable.branding_springboard_messages;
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
        // Always suppressed; the display string and messages icon apply only if something reads
        // them directly.
        return true;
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
        return context.getString(R.string.wp_alert_noemail);
    }
}
