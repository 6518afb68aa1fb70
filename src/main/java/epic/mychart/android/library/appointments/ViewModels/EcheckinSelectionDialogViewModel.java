package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.DebugLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * View-model for selecting the E-Checkins of a composite appointment.
 *
 * */
public class EcheckinSelectionDialogViewModel extends AppointmentSelectionViewModel
        implements EcheckinDetailViewModel.DetailListener {
    public final PEEventInfoObservable<Appointment> videoEvents = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> checkinEvents = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> detailsEvents = new PEEventInfoObservable<>();

    /**
     * Determine if the E-Checkins within a composite appointment are currently in conflict with
     * each other. A conflict happens if more than one E-Checkin is in progress, or if one is in
     * progress while another has not been started.
     *
     * @param appointment The composite appointment being checked.
     * @return True if there is a conflict between the Echeckins of the component appointments.
     */
    public static boolean hasConflictingCheckins(Appointment appointment) {
        // Non-composite appointments can never conflict.
        if (!appointment.hasComponentAppointments()) {
            return false;
        }

        int startedCount = 0;
        int inProgressCount = 0;

        // Count the E-Checkin statuses of the component appointments.
        for (Appointment componentAppointment : appointment.getComponentAppointments()){
            // Components without eCheckin available are not counted.
            if (!AppointmentDisplayManager.isEcheckinAvailable(componentAppointment)) {
                continue;
            }

            switch(componentAppointment.getECheckInStatus()) {
                case NotStarted:
                    // Despite its name, this counts NotStarted components; completed ones are not
                    // counted.
                    startedCount++;
                    break;
                case InProgress:
                    inProgressCount++;
                    break;
            }
        }

        // Conflict if 2 or more Echeckins are in progress, or if one is in progress and another is not started
        return inProgressCount > 1 || (inProgressCount > 0 && startedCount > 0);
    }

    @Override
    public void bind(Appointment appointment) {
        if (!appointment.hasComponentAppointments())
            return;

        SelectionState selectionState = new SelectionState();
        selectionState.setExpanded(false);
        List items = new ArrayList<>();

        int total = 0;
        int completed = 0;
        for (final Appointment componentAppointment : appointment.getComponentAppointments()) {
            // Only eligible components count toward the total and appear as items.
            if(!EcheckinDetailViewModel.isEcheckinEligible(componentAppointment)) {
                continue;
            }

            total++;

            if (componentAppointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                completed++;
            }

            EcheckinDetailViewModel itemViewModel = new EcheckinDetailViewModel();
            itemViewModel.setTarget(this);
            // The listener is set before binding so that any callback during binding reaches this
            // view-model.
            itemViewModel.bindStatus(componentAppointment);
            items.add(itemViewModel);
        }

        selectionState.setItems(items);

        selectionState.setSubtitle(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                // The title is resolved lazily with the display context rather than at bind time.
                return AppointmentDisplayManager.getEcheckinTitle(context, appointment);
            }
        }));

        // Counts are copied to finals because the anonymous provider below captures them.
        final int finalTotal = total;
        final int finalCompleted = completed;

        selectionState.setTitle(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                // Example: 2 of 3 eligible completed gives arguments "2" and "3" after the title.
                return context.getString(R.string.wp_appointment_echeckin_composite_number_completed_title,
                        AppointmentDisplayManager.getEcheckinTitle(context, appointment),
                        Integer.toString(finalCompleted), Integer.toString(finalTotal));
            }
        }));

        // Published once, after all items and texts are set.
        state.setValue(selectionState);
    }

    @Override
    public void onViewCompleted(Appointment appointment) {
        detailsEvents.fire(appointment);
    }

    @Override
    public void onViewNotStarted(Appointment appointment) {
        videoEvents.fire(appointment);
    }

    @Override
    public void onViewResponse(Appointment appointment) {
        checkinEvents.fire(appointment);
    }

    @Override
    public void onViewRegistration(Appointment appointment) {
        DebugLogger.getInstance().log("tappedEcheckinButtonWithCompositeAppointment should never get " +
                "called in EcheckinSelectionDialogViewModel. We may have a " +
                "panel appointment containing another panel appointment.");
    }
}
