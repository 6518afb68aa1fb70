/*
 * Alert for an appointment waitlist offer: it takes the appointment type name and a key from the
 * extra values. It is neither pinned, dismissable nor suppressed, so only a zero count hides it.
 * It opens the appointment list only when the alert's patient has some appointment security point.
 * Its text picks one of four strings by whether a name is present and whether the patient is a
 * proxy subject.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferAlert;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;

public class FastPassOfferAlert extends AbstractAlert implements IWPFastPassOfferAlert
{
    private String key;
    private String name;

    public FastPassOfferAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
        name = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        key = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
    }

    @Override
    public Intent getIntent(Context context)
    {
        // Returns null when the patient has no appointment security point, so callers must handle
        // a null intent.
        if (AppointmentListFragment.hasAnySecurityPoint(getPatientIndex()))
        {
            return AppointmentListFragment.buildDefaultLaunchIntent(context);
        }
        else
        {
            return null;
        }
    }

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
        return false;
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
    public String getAppointmentType()
    {
        // The appointment type is the NAME extra value, which may be null or empty.
        return name;
    }

    @Override
    public String getDisplayString(Context context)
    {
        // With a name, the name goes into the string, plus the nickname for a proxy subject.
        // Without one, only the nickname or nothing is inserted. Example: empty name and a proxy
        // subject selects wp_alert_autowaitlist_pt with the nickname.
        if (!TextUtil.isEmpty(name))
        {
            if (getPatient().isProxySubject())
                return context.getResources().getString(R.string.wp_alert_autowaitlist_pt_visittype, getPatient().getNickname(), name);
            else
                return context.getResources().getString(R.string.wp_alert_autowaitlist_visittype, name);
        }
        else
        {
            if (getPatient().isProxySubject())
                return context.getResources().getString(R.string.wp_alert_autowaitlist_pt, getPatient().getNickname());
            else
                return context.getResources().getString(R.string.wp_alert_autowaitlist);
        }
    }
}
