/*
 * Builds a panel appointment's instructions section. The section appears only when at least one
 * component appointment has patient instructions. update fills two observables: a header title,
 * and a list with one AppointmentInstructionsViewModel for the main appointment, if it has
 * instructions, followed by one for each component that has them.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.ListUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * A specialized ItemViewModel that lists the patient instructions of a panel appointment and its components.
 */
public class FutureInstructionsViewModel implements ItemViewModel
{
    /**
     * Both observables start null and stay null while update finds the appointment ineligible.
     */
    public final PEChangeObservable<DisplayText> headerTitle = new PEChangeObservable<>(null);
    public final PEChangeObservable<List<AppointmentInstructionsViewModel>> instructionItems = new PEChangeObservable<>(null);

    public FutureInstructionsViewModel() { }

    @Override
    public void update(AppointmentFlagsViewModel appointmentFlagsViewModel)
    {
        // An ineligible appointment leaves the previous values untouched rather than clearing
        // them.
        if (!isInstructionsEligible(appointmentFlagsViewModel)) return;

        headerTitle.setValue(new DisplayText.FormattedText(R.string.wp_future_appointment_patient_instructions_header_title));

        List<AppointmentInstructionsViewModel> newInstructionViewModels = new ArrayList<>();

        // Add the instructions for the overall panel appointment
        Appointment mainAppointment = appointmentFlagsViewModel.appointment;
        if (AppointmentInstructionsViewModel.hasAppointmentInstructions(mainAppointment)) {
            AppointmentInstructionsViewModel instructionsViewModel = new AppointmentInstructionsViewModel();
            // The parent appointment is loaded through loadPatientInstructions, while components
            // go through loadAppointment below.
            instructionsViewModel.loadPatientInstructions(mainAppointment);
            newInstructionViewModels.add(instructionsViewModel);
        }

        // Add in the instructions for all components that have instructions
        for (Appointment componentAppt : mainAppointment.getComponentAppointments()) {
            if (AppointmentInstructionsViewModel.hasAppointmentInstructions(componentAppt)) {
                AppointmentInstructionsViewModel instructionsViewModel = new AppointmentInstructionsViewModel();
                instructionsViewModel.loadAppointment(componentAppt);
                newInstructionViewModels.add(instructionsViewModel);
            }
        }

        // Replaces the whole list at once, so observers see one change per update.
        instructionItems.setValue(newInstructionViewModels);
    }

    @Override
    public void setTarget(Object listener)
    {
        // This viewmodel does not support listeners.
    }

    /**
     * Eligibility needs components, and at least one of them must have instructions. For example,
     * a panel whose only instructions sit on the parent returns false, and so does an appointment
     * with no components.
     */
    public static boolean isInstructionsEligible(AppointmentFlagsViewModel viewModel) {
        Appointment appointment = viewModel.appointment;
        if (appointment.hasComponentAppointments()) {
            return ListUtil.containsWhere(appointment.getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>() {
                @Override
                public boolean apply(Appointment input) {
                    return AppointmentInstructionsViewModel.hasAppointmentInstructions(input);
                }
            });
        }
        return false;
    }
}
