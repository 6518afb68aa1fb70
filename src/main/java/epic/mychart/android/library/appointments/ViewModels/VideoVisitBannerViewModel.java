/*
 * Fills a banner for telemedicine appointments, excluding upcoming admissions and upcoming ED
 * visits. bindAppointment checks eligibility and lets the base class store the appointment.
 * populateInformationalBanner then chooses title, subtitle and purpose from the cannot-join
 * reason, and pushValues publishes them. When the reason is an incomplete e-check-in,
 * populateWarningBanner builds a visible warning instead, with button colors and texts keyed to
 * the check-in status. refresh sends the primary action to the listener while check-in is not yet
 * completed.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;

/**
 * Provides data for the video visit banner.
 */
public class VideoVisitBannerViewModel extends BannerViewModel implements AppointmentCellViewModel {

    /**
     * Reads only the holder's appointment, so eligibility can be tested without binding.
     */
    public static boolean isBannerEligible(AppointmentHolder appointmentHolder) {
        Appointment appointment = appointmentHolder.appointment;
        return isVideoVisitBannerEligible(appointment);
    }

    @Override
    public void bindAppointment(Appointment appointment) {
        if (!isVideoVisitBannerEligible(appointment)) {
            return;
        }
        super.bindAppointment(appointment);
        // Population runs only if an appointment is stored once the base class has been called.
        if (this.appointment != null) {
            populateInformationalBanner();
            pushValues();
        }
    }

    public static boolean isVideoVisitBannerEligible(Appointment appointment) {
        // The admission and ED checks come first, so those appointments are excluded even when
        // they are telemedicine.
        if (appointment.isUpcomingAdmissionType()) {
            return false;
        }
        if (appointment.isUpcomingEd()){
            return false;
        }
        return appointment.isTelemedicine();
    }

    @Override
    public void refresh() {
        if (listener != null && appointment != null) {
            // Only NotStarted and InProgress trigger the primary action; Completed and any other
            // status do nothing.
            switch (appointment.getECheckInStatus()) {
                case NotStarted:
                case InProgress:
                    listener.onPrimaryAction(appointment);
                    break;
                case Completed:
                default: //Dont show warning banner
                    break;
            }
        }
    }

    @Override
    public void setTarget(Object listener) {
        super.setTarget(listener);
    }

    public void populateWarningBanner() {
        // Without a theme nothing changes; when reached from populateInformationalBanner, the
        // banner keeps the informational purpose and hidden state set there.
        if (appointment == null || theme == null ) {
            return;
        }

        Context context = MyChartManager.applicationContext;

        buttonColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
        buttonTextColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);
        // WARNING is the default here; the Completed case replaces it with SUCCESS.
        purpose = BannerPurpose.WARNING;

        DisplayText.ResourceText echeckinText = new DisplayText.ResourceText(CustomStrings.StringType.ECHECKIN);
        // A status other than these three leaves title, subtitle and visibility as they were, with
        // the warning purpose and colors already applied.
        switch(appointment.getECheckInStatus()){
            case Completed:
                // warning banner is hidden once eCheckin is completed
                titleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_completed_title, echeckinText);
                subtitleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_completed_content);
                visible = false;
                purpose = BannerPurpose.SUCCESS;
                break;
            case InProgress:
                titleText = new DisplayText.FormattedText(R.string.wp_futureappointment_echeckin_title, echeckinText);
                subtitleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_started_content);
                // Only the InProgress and NotStarted cases set detailText, so a Completed banner
                // keeps any earlier detailText.
                visible = true;
                detailText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_started_button_text, echeckinText);
                break;
            case NotStarted:
                titleText = new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_title, echeckinText);
                subtitleText = new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_message_alert, echeckinText);
                visible = true;
                detailText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_not_started_button_text, echeckinText);
                break;
        }
    }

    public void populateInformationalBanner() {
        if (appointment == null) {
            return;
        }
        purpose = BannerPurpose.INFORMATIONAL;
        // Hidden by default; only the warning path can make this banner visible.
        visible = false;
        Appointment.TelemedicineCannotJoinReason cannotJoinReason = appointment.getCannotJoinReason();
        switch(cannotJoinReason){
            case NONE:
                // An on-demand visit with no notification sent yet still shows the waiting text
                // even though nothing blocks joining; otherwise the ready text uses SUCCESS.
                if(this.appointment.isOnDemand() && !this.appointment.hasNotificationBeenSent()) {
                    titleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                    subtitleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_waiting_for_notification_content);
                } else {
                    titleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_ready_title);
                    subtitleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_ready_content);
                    purpose = BannerPurpose.SUCCESS;
                }
                break;
            // The conference-full, rule, security-point and undefined reasons share the waiting
            // title and differ only in subtitle, all with informational purpose.
            case CONFERENCE_FULL:
                titleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                subtitleText = new DisplayText.FormattedText(R.string.wp_future_appointments_video_visit_conference_full_message);
                break;
            case ECHECK_IN_INCOMPLETE:
                // Delegates to the warning banner, which may replace the purpose and visibility
                // set above.
                populateWarningBanner();
                break;
            case OUTSIDE_WINDOW:
                titleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_not_time_title);
                subtitleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_not_time_content);
                break;
            case RULE_PREVENTING_JOINING_VIDEO_VISIT:
                titleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                subtitleText = new DisplayText.FormattedText(R.string.wp_appointment_cannot_join_video_visit_message);
                break;
            case HAS_DENY_JOINING_VISIT_SECURITY_POINT:
                titleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                subtitleText = new DisplayText.FormattedText(R.string.wp_appointment_not_allowed_to_join_video_message);
                break;
            case UNDEFINED:
                titleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                subtitleText = new DisplayText.FormattedText(R.string.wp_video_visit_banner_undefined_cannot_join_reason_content);
                break;
        }
    }
}
