/*
 * Models a video visit alert in three forms chosen from the alert description: a
 * cross-organization visit, an on-demand visit, or a scheduled one. The constructor reads the
 * date, provider, appointment id and remote organization fields once. getIntent and
 * getDisplayString then branch on the cross-organization flag first, and for other visits on the
 * count, proxy status, the on-demand flag and whether the date is today. Telehealth availability
 * is checked at call time rather than stored, so the cross-organization text and navigation can
 * change between calls.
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
import epic.mychart.android.library.api.alerts.IWPTelemedicineAlert;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.TextUtil;

public class TelemedicineAlert extends AbstractAlert implements IWPTelemedicineAlert {
    private FormattedAlertDate appointmentDate;
    private String providerName;
    /**
     * True only when the description exactly equals the on-demand marker; one description can
     * match only one marker, so onDemand and crossOrg are never both true.
     */
    private boolean onDemand;
    private boolean crossOrg;
    private String appointmentId;
    private String remoteOrgName;
    private String remoteOrgId;

    /**
     * Compared by calling equals on these constants, so a null description simply leaves both
     * flags false.
     */
    private final String onDemandType = "ondemand";
    private final String crossOrgType = "xorg";

    public TelemedicineAlert(Context context, DummyAlert alert) {
        super(alert);
        appointmentDate = FormattedAlertDate.create(context, alert);
        providerName = alert.getAlertInfo().getProviderName();
        appointmentId = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);

        // If description is equal to "ondemand", then this alert should be for an on demand visit.
        // If description is equal to "xorg", this should be for a cross-organization telehealth video visit.
        String description = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DESCRIPTION);
        onDemand = onDemandType.equals(description);
        crossOrg = crossOrgType.equals(description);
        remoteOrgName = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.VIDEO_VISIT_REMOTE_ORGANIZATION_NAME);
        remoteOrgId = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.VIDEO_VISIT_REMOTE_ORGANIZATION_ID);
    }

    @Override
    public Intent getIntent(Context context) {
        Intent ret = null;
        // Cross-organization visits ignore the count and never fall back to the appointment list;
        // without telehealth or access to the future appointment screen the result is null.
        if (crossOrg) {
            // A cross-org appointment can only be opened in the future appointment fragment
            // when telehealth is available and the fragment is accessible.
            if (TelemedicineUtil.isTelehealthAvailable() && FutureAppointmentFragment.checkAvailability(getPatientIndex())) {
                OrganizationInfo organizationInfo = new OrganizationInfo(remoteOrgId,  null,  true);
                ret = FutureAppointmentFragment.buildIntent(context,
                                                            getAppointmentId(),
                                                            true,
                                                            organizationInfo,
                                                            null,
                                                            null);
            }
        } else {
            // The alert must have one appointment for it to display it's deeplink.
            if (getCount() == 1 && FutureAppointmentFragment.checkAvailability(getPatientIndex())) {
                ret = FutureAppointmentFragment.buildIntent(context, getAppointmentId(), false, null, null, null);
            }

            // If we can't go to the future appointment fragment, then launch to appointments list.
            if (ret == null && AppointmentListFragment.hasAnySecurityPoint(getPatientIndex())) {
                // Reached when the count is not 1, the future appointment screen is unavailable,
                // or buildIntent gave null, and used only if hasAnySecurityPoint passes for this
                // patient; otherwise null is returned.
                ret = AppointmentListFragment.buildDefaultLaunchIntent(context);
            }
        }

        return ret;
    }

    @Override
    public Bitmap getBitmap() {
        return (BaseFeatureType.APPOINTMENTS_LIST).getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        return false;
    }

    @Override
    public IWPFormattedDate getAppointmentDate() {
        return appointmentDate;
    }

    @Override
    public int getCount() {
        // Returns the inherited count field directly, overriding the parent's getter.
        return count;
    }

    @Override
    public String getAppointmentId() {
        return appointmentId;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    /**
     * Exposes the flag that sends getIntent and getDisplayString down their cross-organization
     * branches.
     */
    public boolean isCrossOrg() {
        return crossOrg;
    }

    @Override
    public String getDisplayString(Context context) {
        if (crossOrg) {
            String orgNullTest;
            String orgExists;
            // If cross org telehealth is available, show a string acknowledging that fact
            if (TelemedicineUtil.isTelehealthAvailable()) {
                orgNullTest = context.getString(R.string.wp_alert_cross_org_telemedicine_no_org_name);
                orgExists = context.getString(R.string.wp_alert_cross_org_telemedicine, remoteOrgName);
            } else {
                orgNullTest = context.getString(R.string.wp_alert_cross_org_disabled_telemedicine_no_org_name);
                orgExists = context.getString(R.string.wp_alert_cross_org_disabled_telemedicine, remoteOrgName);
            }

            // Example: with telehealth available and a blank remote name the available no-name
            // string is returned; with telehealth disabled and a non-blank name the disabled
            // string carrying that name is returned.
            if (StringUtils.isNullOrWhiteSpace(remoteOrgName)) {
                return orgNullTest;
            }

            return orgExists;
        }

        // Return an empty string if there aren't appointments date & provider information
        if (getAppointmentDate() == null || TextUtil.isEmpty(getProviderName())) {
            // Applies to scheduled and on-demand visits alike, even though the on-demand strings
            // do not use the date.
            return "";
        }

        if (getPatient().isProxySubject()) {
            // Proxy-subject strings put the nickname first; on-demand visits show only the
            // provider after it.
            if (onDemand) {
                return context.getString(R.string.wp_alert_telemedicine_pt_ondemand,
                                         getPatient().getNickname(),
                                         getProviderName());
            }

            // isToday picks the shorter string with just the time; any other date adds the
            // formatted date before the time.
            if (getAppointmentDate().isToday()) {
                // Today appointment
                return context.getString(R.string.wp_alert_telemedicine_pt_today,
                                         getPatient().getNickname(),
                                         getAppointmentDate().getFormattedTime(),
                                         getProviderName());
            }

            // Future appointment
            return context.getString(R.string.wp_alert_telemedicine_pt,
                                     getPatient().getNickname(),
                                     getAppointmentDate().getFormattedDate(),
                                     getAppointmentDate().getFormattedTime(),
                                     getProviderName());
        }

        // Same order of checks as the proxy branch, without the nickname.
        if (onDemand) {
            return context.getString(R.string.wp_alert_telemedicine_ondemand,
                                     getProviderName());
        }

        // Today's appointment does not show the appointment date
        if (getAppointmentDate().isToday()) {
            return context.getString(R.string.wp_alert_telemedicine_today,
                                     getAppointmentDate().getFormattedTime(),
                                     getProviderName());
        }

        // This displays the date, time and provider name of the current appointment
        return context.getString(R.string.wp_alert_telemedicine,
                                 getAppointmentDate().getFormattedDate(),
                                 getAppointmentDate().getFormattedTime(),
                                 getProviderName());
    }
}
