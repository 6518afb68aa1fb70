/*
 * Computes the title, style and visibility of a Start Video button and exposes each as a change
 * observable for the view. updateVideoButton takes one of two paths. Appointments whose getFdiId
 * value is non-empty go through the telemedicine rules. All others go through the device-hardware
 * check, which also requires a video visit. showTestVideoTitle and hideVideoButton let callers
 * override the title or visibility afterwards without recomputing.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.DeviceUtil;

/**
 * Drives updating the Start Video button.
 *
 * */
public class StartVideoButtonViewModel {

    /**
     * Title and style start null and keep their last values when the button is hidden; only
     * visibility is reset on those paths.
     */
    private final PEChangeObservable<DisplayText> titleObservable = new PEChangeObservable<>(null);
    private final PEChangeObservable<ButtonStyle> styleObservable = new PEChangeObservable<>(null);
    /**
     * Starts hidden until updateVideoButton decides otherwise.
     */
    private final PEChangeObservable<Boolean> visibleObservable = new PEChangeObservable<>(false);

    private boolean isVideoAppointment(Appointment appointment) {
        return AppointmentDisplayManager.isVideoVisit(appointment);
    }

    public PEChangeObservable<Boolean> getVisibleObservable() {
        return visibleObservable;
    }

    public PEChangeObservable<DisplayText> getTitleObservable() {
        return titleObservable;
    }

    public PEChangeObservable<ButtonStyle> getStyleObservable() {
        return styleObservable;
    }

    public void updateVideoButton(Context context, Appointment appointment) {
        // Only an empty id selects the hardware path.
        if (!appointment.getFdiId().equals("")) {
            updateForTelemedicine(appointment);
        } else {
            updateForHardware(context, appointment);
        }
    }

    private void updateForTelemedicine(Appointment appointment) {
        // Non-external appointments always qualify; external ones qualify only when telehealth is
        // available.
        if (!canJoinTelemedicine(appointment)) {
            visibleObservable.setValue(false);
            return;
        }

        getTitleObservable().setValue(new DisplayText.FormattedText(R.string.wp_future_appointment_start_video_button_title));
        // The button is shown either way; joinability only changes its style.
        getStyleObservable().setValue(appointment.isVideoVisitJoinable() ? ButtonStyle.AVAILABLE : ButtonStyle.UNAVAILABLE);

        visibleObservable.setValue(true);
    }

    private boolean canJoinTelemedicine(Appointment appointment) {
        return !appointment.isExternal() || TelemedicineUtil.isTelehealthAvailable();
    }

    private void updateForHardware(Context context, Appointment appointment) {
        if (!isVideoAppointment(appointment)) {
            visibleObservable.setValue(false);
            return;
        }

        // These defaults apply when the hardware result matches no case: resource id 0 and
        // UNAVAILABLE.
        int titleResId = 0;
        ButtonStyle style = ButtonStyle.UNAVAILABLE;

        // Any missing hardware gives an UNAVAILABLE style with a title naming what is absent.
        switch (DeviceUtil.getVideoMissingHardware(context)) {
            case NO_CAMERA_OR_MICROPHONE:
                titleResId = R.string.wp_future_appointment_video_button_title_no_mike_no_camera;
                break;
            case NO_CAMERA: // no camera, but has microphone
                titleResId = R.string.wp_future_appointment_video_button_title_no_camera;
                break;
            case NO_MICROPHONE: // no microphone, but has camera
                titleResId = R.string.wp_future_appointment_video_button_title_no_mike;
                break;
            case ALL_HARDWARE_PRESENT: {
                // With all hardware present, a joinable visit gives Start Video AVAILABLE, an
                // OUTSIDE_WINDOW reason gives Test Video, also AVAILABLE, and any other reason
                // gives Start Video UNAVAILABLE.
                if (appointment.isVideoVisitJoinable()) {
                    titleResId = R.string.wp_future_appointment_start_video_button_title;
                    style = ButtonStyle.AVAILABLE;
                } else if (appointment.getCannotJoinReason() ==
                        Appointment.TelemedicineCannotJoinReason.OUTSIDE_WINDOW){
                    titleResId = R.string.wp_future_appointment_test_video_button_title;
                    style = ButtonStyle.AVAILABLE;
                } else {
                    titleResId = R.string.wp_future_appointment_start_video_button_title;
                    style = ButtonStyle.UNAVAILABLE;
                }
                break;
            }
            default:
                // In this case we have no idea what happened.
        }

        getTitleObservable().setValue(new DisplayText.FormattedText(titleResId));
        getStyleObservable().setValue(style);
        visibleObservable.setValue(true);
    }

    /**
     * Changes only the title; style and visibility keep their current values.
     */
    public void showTestVideoTitle() {
        getTitleObservable().setValue(new DisplayText.FormattedText(R.string.wp_future_appointment_test_video_button_title));
    }

    public void hideVideoButton() {
        visibleObservable.setValue(false);
    }

    public enum ButtonStyle {
        AVAILABLE,
        UNAVAILABLE,
    }
}
