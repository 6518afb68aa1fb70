/*
 * Decides which message the video-visit banner of an appointment cell shows and publishes it as a
 * DisplayText through bannerObservable. update first filters out surgery, ED and non-telemedicine
 * visits, leaving the observable untouched for them. It then maps the appointment's cannot-join
 * reason to one of five messages. Some messages are fixed resources, and others wrap providers
 * that resolve with a Context when displayed.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.webapp.WebAppHelper;

/**
 * A viewmodel class for providing Video Visit banner informaion to a view
 */

public class VideoVisitBannerViewModel2 implements AppointmentCellViewModel {

    /**
     * Starts as null and is replaced, never cleared, by each show method or by the eCheckIn case
     * of update.
     */
    public final PEChangeObservable bannerObservable = new PEChangeObservable<>(null);

    /**
     * A surgery or ED visit is ineligible even if it is telemedicine; any other visit is eligible
     * exactly when it is telemedicine.
     */
    public static boolean isVideoVisitEligible(AppointmentHolder holder) {
        Appointment appt = holder.appointment;
        if (appt.isSurgeryVisit()) {
            return false;
        }

        if (appt.isEDVisit()) {
            return false;
        }

        return appt.isTelemedicine();
    }

    /**
     * Empty: this view model keeps no coordinator.
     */
    @Override
    public void setTarget(Object coordinator) {

    }

    @Override
    public void update(AppointmentHolder holder) {
        // Ineligible appointments return here, so a banner set by an earlier update stays in the
        // observable.
        if (!isVideoVisitEligible(holder)) {
            return;
        }

        final Appointment appt = holder.appointment;
        // Switching on a null enum throws, so getCannotJoinReason must always give a reason;
        // reasons not listed get the default banner.
        switch (appt.getCannotJoinReason()) {
            case ECHECK_IN_INCOMPLETE:
                bannerObservable.setValue(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                    @Override
                    public String provide(Context context) {
                        String apptTypeDescription = appt.getTypeTitle(context);
                        // Read when the text resolves; it chooses between the in-app and website
                        // variants of the eCheckIn-required message, each filled with the
                        // appointment type title.
                        boolean isMobile = WebAppHelper.isMobileOptimizedWebEnabled();
                        String messageToDisplay = isMobile
                                ? context.getString(R.string.wp_appointment_video_echeckin_required_alert_message, apptTypeDescription)
                                : context.getString(R.string.wp_appointment_video_echeckin_required_alert_message_website, apptTypeDescription);

                        return messageToDisplay;
                    }
                }));
                break;
            case CONFERENCE_FULL:
                showConferenceFullBanner();
                break;
            case HAS_DENY_JOINING_VISIT_SECURITY_POINT:
                showSecurityBanner();
                break;
            case RULE_PREVENTING_JOINING_VIDEO_VISIT:
                showCannotJoinBanner();
                break;
            default:
                showDefaultBanner();
                break;
        }
    }

    public void showDefaultBanner() {
        bannerObservable.setValue(new DisplayText.FormattedText(R.string.wp_future_appointments_video_visit_banner_message));
    }

    /**
     * Reads a customizable string at display time instead of a fixed resource.
     */
    public void showCannotJoinBanner() {
        bannerObservable.setValue(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                return CustomStrings.getStringValue(context, CustomStrings.StringType.CANNOT_JOIN_VIDEO_VISIT_MESSAGE);
            }
        }));
    }

    public void showConferenceFullBanner() {
        bannerObservable.setValue(new DisplayText.FormattedText(R.string.wp_future_appointments_video_visit_conference_full_message));
    }

    public void showSecurityBanner() {
        bannerObservable.setValue(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                return CustomStrings.getStringValue(context, CustomStrings.StringType.NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE);
            }
        }));
    }
}
