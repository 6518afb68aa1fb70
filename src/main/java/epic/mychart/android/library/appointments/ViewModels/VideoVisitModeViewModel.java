/*
 * Fills a cell's visit-mode text and icon observables from the appointment's visit mode, for video
 * and telephone visits only. Both observables start null, and update sets them together.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import org.jetbrains.annotations.NotNull;

public class VideoVisitModeViewModel implements AppointmentCellViewModel {

    @NotNull public final PEChangeObservable<DisplayText> videoModeText = new PEChangeObservable<>(null);
    @NotNull public final PEChangeObservable<Integer> buttonIcon = new PEChangeObservable<>(null);

    @Override
    public void setTarget(Object item) {
        // Nothing to clean up
    }

    @Override
    public void update(@NonNull AppointmentHolder holder) {



        // Unsupported appointments return early and leave whatever values both observables already
        // hold.
        if (!isVisitModeSupported(holder)) {
            return;
        }

        Appointment appt = holder.appointment;



        // Resource IDs start at 0 and keep that value for any mode the switch does not name.
        int textId = 0;
        int iconId = 0;
        switch (appt.getVisitMode()) {
            case Video:
                textId = R.string.wp_video_visit_mode_text;
                iconId = R.drawable.wp_video_visit_button_prefix;
                break;
            case Telephone:
                textId = R.string.wp_telephone_visit_mode_text;
                iconId = R.drawable.wp_icon_phone;
                break;
            default:
                break;
        }

        DisplayText text = new DisplayText.FormattedText(textId);

        videoModeText.setValue(text);
        buttonIcon.setValue(iconId);
    }

    /**
     * Upcoming admissions and upcoming ED visits are rejected before the mode check, so a
     * video-mode upcoming admission is unsupported.
     */
    public static boolean isVisitModeSupported(@NonNull AppointmentHolder holder) {
        Appointment appt = holder.appointment;

        if (appt.isUpcomingAdmissionType()) {
            return false;
        }

        if (appt.isUpcomingEd()) {
            return false;
        }

        return appt.getVisitMode() == Appointment.VisitMode.Video
            || appt.getVisitMode() == Appointment.VisitMode.Telephone;
    }
}
