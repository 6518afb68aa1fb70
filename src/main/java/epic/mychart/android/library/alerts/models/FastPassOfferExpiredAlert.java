/*
 * Alert for an expired waitlist offer: it keeps only the base fields, opens nothing, stays pinned,
 * cannot be dismissed and is never suppressed, so only a zero count hides it.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferExpiredAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class FastPassOfferExpiredAlert extends AbstractAlert implements IWPFastPassOfferExpiredAlert
{
    public FastPassOfferExpiredAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
    }

    @Override
    public Intent getIntent(Context context) { return null; }

    @Override
    public Bitmap getBitmap() { return BaseFeatureType.APPOINTMENTS_LIST.getBitmap(); }
    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public boolean isPinned()
    {
        return true;
    }

    @Override
    public boolean isDismissable()
    {
        return false;
    }

    @Override
    public boolean isSuppressed()
    {
        return false;
    }

    @Override
    public String getDisplayString(Context context)
    {
        // A proxy subject's nickname is inserted into the text; otherwise a fixed string is used.
        if (getPatient().isProxySubject())
            return context.getString(R.string.wp_alert_expiredwaitlist_pt, getPatient().getNickname());
        else
            return context.getString(R.string.wp_alert_expiredwaitlist);
    }
}
