/*
 * Builds an after-visit-summary alert from the alert info's visit key, visit type, provider and a
 * display-formatted visit date. getIntent opens the summary for a single visit keyed by
 * getVisitDAT and otherwise falls back to the appointment list. getDisplayString picks among
 * single-visit wordings by proxy subject and provider, or a count-based wording for several
 * visits. The alert is pinned, not dismissable and never suppressed.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.FormattedAlertDate;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPVisitSummaryAlert;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * Implementation of IWPVisitSummaryAlert
 */
public class VisitSummaryAlert extends AbstractAlert implements IWPVisitSummaryAlert {

    /**
     * The alert info KEY value, returned by getVisitDAT and used to open the summary.
     */
    private String visitKey;
    private String visitType;
    private FormattedAlertDate visitDate;
    private String providerName;

    public VisitSummaryAlert(Context context, DummyAlert dummyAlert)
    {
        super(dummyAlert);
        this.visitKey = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
        this.visitType = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.VISIT_TYPE);
        // Formatted for display with the flag set to true; when null, a single-visit alert shows
        // an empty string.
        this.visitDate = FormattedAlertDate.createForDisplay(context, dummyAlert, true);
        this.providerName = dummyAlert.getAlertInfo().getProviderName();
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = null;
        // Only a single visit with a non-empty key opens the summary directly; any other count
        // skips straight to the fallback.
        if (getCount() == 1 && !TextUtil.isEmpty(getVisitDAT()))
        {
            intent = AppointmentAfterVisitSummaryActivity.createIntent(context, getVisitDAT(), getPatientIndex());
        }

        // Returns null when the summary is not opened and this patient index has no appointment
        // security point.
        if (intent == null && AppointmentListFragment.hasAnySecurityPoint(getPatientIndex()))
        {
            //Fall back to the appointment list.
            intent = AppointmentListFragment.buildDefaultLaunchIntent(context);
        }

        return intent;
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    @Override
    public boolean isDismissable()
    {
        return false;
    }
    @Override
    public boolean isSuppressed() {
        return false;
    }

    @Override
    public String getDisplayString(Context context)
    {
        // For a count of 1 the date is required. For any other count, such as 4, only the count as
        // a string and, for a proxy subject, the nickname are used.
        if (getCount() == 1) {
            if (getVisitDate() == null) {
                return "";
            }

            if (getPatient().isProxySubject()) {
                if (StringUtils.isNullOrWhiteSpace(getProviderName())) {
                    // The date object itself is passed as a format argument, not a preformatted
                    // string.
                    return context.getString(R.string.wp_alert_visitsummary_pt_no_provider, getPatient().getNickname(), getVisitDate());
                } else {
                    return context.getString(R.string.wp_alert_visitsummary_pt, getPatient().getNickname(), getProviderName(), getVisitDate());
                }
            } else {
                if (StringUtils.isNullOrWhiteSpace(getProviderName())) {
                    return context.getString(R.string.wp_alert_visitsummary_no_provider, getVisitDate());
                } else {
                    return context.getString(R.string.wp_alert_visitsummary, getProviderName(), getVisitDate());
                }
            }
        } else {
            // The count is converted with String.valueOf before formatting, so these resources
            // receive it as text.
            if (getPatient().isProxySubject()) {
                return context.getString(R.string.wp_alert_visitsummary_pt_multiple, getPatient().getNickname(), String.valueOf(getCount()));
            } else {
                return context.getString(R.string.wp_alert_visitsummary_multiple, String.valueOf(getCount()));
            }
        }
    }

    @Override
    public String getProviderName()
    {
        return providerName;
    }

    @Override
    public String getVisitDAT()
    {
        return visitKey;
    }

    @Override
    public IWPFormattedDate getVisitDate() {
        return visitDate;
    }

    @Override
    public String getVisitType()
    {
        return visitType;
    }
}
