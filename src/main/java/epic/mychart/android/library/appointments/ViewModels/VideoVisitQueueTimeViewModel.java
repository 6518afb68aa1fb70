/*
 * Shows when an on-demand video visit joined its queue. update publishes a DisplayText whose
 * string is built only when a Context is provided. The join time is formatted in the device's 12-
 * or 24-hour style, and the appointment's time zone name is added when one is found. Appointments
 * that are not on demand, or have no join time, leave the observable unchanged.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.format.DateFormat;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

public class VideoVisitQueueTimeViewModel implements AppointmentCellViewModel {

    /**
     * Holds null until the first qualifying update.
     */
    public final PEChangeObservable stateObservable = new PEChangeObservable<DisplayText>(null);

    /**
     * This cell has no interactions, so any target is ignored.
     */
    @Override
    public void setTarget(Object listener) {

    }

    public static boolean hasQueueTime(AppointmentHolder appointmentHolder) {
        return canShowQueueTime(appointmentHolder.appointment);
    }

    public static boolean canShowQueueTime(Appointment appointment) {
        return appointment.isOnDemand() && appointment.getQueueJoinTime() != null;
    }

    @Override
    public void update(AppointmentHolder appointmentHolder) {
        updateQueueTime(appointmentHolder.appointment);
    }

    public void updateQueueTime(final Appointment appointment) {
        if (!canShowQueueTime(appointment)) {
            return;
        }

        stateObservable.setValue(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                // The 24-hour choice is read from the Context each time the text is provided, so
                // it follows the device setting at display time.
                String queueJoinTimeString = DateUtil.formatDateOfType(context,
                        appointment.getQueueJoinTime(),
                        DateFormat.is24HourFormat(context) ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME);
                String timeZoneValue = AppointmentService.getTimeZoneName(appointment.getAppointmentTimeZone(), appointment.getAdjustedDateTime());
                // An empty time zone name leaves just the formatted time inside the queue label.
                if (!TextUtil.isEmpty(timeZoneValue)) {
                    queueJoinTimeString = context.getString(R.string.wp_futureappointmenttime_timetimezone, queueJoinTimeString, timeZoneValue);
                }

                return context.getString(R.string.wp_video_visit_queue_time_label, queueJoinTimeString);
            }
        }));
    }
}
