/*
 * Models the scheduling ticket alert. Whether it shows depends on the mobile-optimized web setting
 * and a security point for the alert's patient, both checked each time isSuppressed is called.
 * getIntent chooses the scheduling web view type from the current user's feature availability.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPSchedulingTicketAlert;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.scheduling.SchedulingWebViewFragmentManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.WebAppHelper;

public class TicketSchedulingAlert extends AbstractAlert implements IWPSchedulingTicketAlert {

    public TicketSchedulingAlert(DummyAlert alert) { super(alert); }

    @Override
    public Intent getIntent(Context context) {
        SchedulingWebViewFragmentManager.SchedulingType type;
        // Falls back to general scheduling when the ticket scheduling feature is unavailable; the
        // two trailing arguments are always null here.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.TICKET_SCHEDULING)) {
            type = SchedulingWebViewFragmentManager.SchedulingType.TicketScheduling;
        } else {
            type = SchedulingWebViewFragmentManager.SchedulingType.Scheduling;
        }
        return SchedulingWebViewFragmentManager.createIntent(context, type, null, null);
    }

    @Override
    public Bitmap getBitmap() {
        return (BaseFeatureType.WEB_SCHEDULE_APPOINTMENT).getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        // Suppressed unless both conditions in isTicketSchedulingAllowed hold; the feature check
        // in getIntent uses the current user, while this check uses the alert's patient.
        return !isTicketSchedulingAllowed();
    }

    private boolean isTicketSchedulingAllowed() {
        // Requires mobile-optimized web and the ticket scheduling security point
        return WebAppHelper.isMobileOptimizedWebEnabled() &&
               MyChartPerson.hasSecurityPoint("TKTSCHED", getPatient());
    }

    @Override
    public String getDisplayString(Context context) {
        // Proxy subjects get a variant that includes their nickname; neither string uses a count.
        if (getPatient().isProxySubject()) {
            return context.getString(R.string.wp_alert_schedulingticket_pt,
                    getPatient().getNickname());
        }

        return context.getString(R.string.wp_alert_schedulingticket);
    }
}
