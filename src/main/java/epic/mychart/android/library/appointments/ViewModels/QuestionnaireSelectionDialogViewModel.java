/*
 * Builds the selection list for a composite appointment's questionnaires and forwards link taps as
 * events. bind splits the appointment into component appointments and surgical cases. It wraps
 * each one in a QuestionnaireViewModel that reports back to this object, then publishes the list
 * with a fixed title and subtitle through state. Link selections from those items are fired again
 * on questionnaireEvents as organization data.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DebugLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * View-model for selecting the questionnaires of a composite appointment.
 */
public class QuestionnaireSelectionDialogViewModel extends AppointmentSelectionViewModel
        implements QuestionnaireViewModel.QuestionnaireListener {

    /**
     * Observers receive one OrganizationEventData per link tap, carrying the organization id and
     * its info.
     */
    public final PEEventInfoObservable<FutureAppointmentViewModel.OrganizationEventData> questionnaireEvents = new PEEventInfoObservable<>();

    @Override
    public void bind(Appointment appointment) {
        // A non-composite appointment leaves state untouched.
        if (!appointment.hasComponentAppointments())
            return;

        SelectionState selectionState = new SelectionState();
        selectionState.setExpanded(false);

        AppointmentGroup.AppointmentSplitResult splitResult = AppointmentGroup.AppointmentSplitResult.of(appointment);
        List items = new ArrayList<>();

        // Component appointments are added before surgical cases, so the list shows them in that
        // grouping.
        for (Appointment componentAppointment : splitResult.getAppointments()) {
            items.add(new QuestionnaireViewModel(componentAppointment, this, true));
        }

        for (SurgicalCase surgicalCase : splitResult.getSurgicalCases()) {
            items.add(new QuestionnaireViewModel(surgicalCase, this));
        }

        selectionState.setItems(items);
        selectionState.setSubtitle(new DisplayText.FormattedText(R.string.wp_future_appointment_questionnaires_header_title));
        selectionState.setTitle(new DisplayText.FormattedText(R.string.wp_future_appointment_questionnaires_details_message));
        state.setValue(selectionState);
    }

    @Override
    public void onLinkSelected(String organizationId, OrganizationInfo organizationInfo) {
        questionnaireEvents.fire(new FutureAppointmentViewModel.OrganizationEventData(organizationId, organizationInfo));
    }

    /**
     * Items here are built from component appointments, so this callback only writes a log entry.
     */
    @Override
    public void onAppointmentSelected(Appointment appointment) {
        DebugLogger.getInstance().log("openQuestionnaireSelectionForCompositeAppointment should never get " +
                "called in QuestionnaireSelectionDialogViewModel. We may have a " +
                "panel appointment containing another panel appointment.");
    }
}
