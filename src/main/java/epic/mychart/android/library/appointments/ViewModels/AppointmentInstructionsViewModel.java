/*
 * Supplies a title and an instructions body, as two observables, for an appointment or a surgical
 * case. Each source takes the first non-blank text in a fixed priority order and wraps it in an
 * InstructionsItem, or sets null when none exists. isPatient records whether the text came from a
 * patient-instructions field. The static has* checks follow the same priority rules, so callers
 * can decide whether to show the item before loading it.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.customobjects.DisplayText;

public class AppointmentInstructionsViewModel implements ItemViewModel {

    /**
     * The no-argument constructor leaves both observables null until a load method or update runs.
     */
    public final PEChangeObservable<DisplayText> title = new PEChangeObservable<>(null);
    public final PEChangeObservable<InstructionsItem> instructions = new PEChangeObservable<>(null);

    /**
     * Builds the view model from a {@link SurgicalCase}.
     */
    public AppointmentInstructionsViewModel(@NonNull SurgicalCase surgicalCase) {
        // Surgical cases always get this fixed title, whichever text is found.
        title.setValue(new DisplayText.FormattedText(R.string.wp_appointment_surgical_instructions));

        // Patient instructions win over plain instructions, and only the former are marked
        // isPatient. Example: blank patient instructions and plain text "Fast after midnight" give
        // an item with that text and isPatient=false.
        if (!StringUtils.isNullOrWhiteSpace(surgicalCase.getPatientInstructions())) {
            instructions.setValue(new InstructionsItem(new DisplayText.LiteralText(surgicalCase.getPatientInstructions()), true));
        } else if (!StringUtils.isNullOrWhiteSpace(surgicalCase.getPlainPatientInstructions())) {
            instructions.setValue(new InstructionsItem(new DisplayText.LiteralText(surgicalCase.getPlainPatientInstructions()), false));
        } else {
            instructions.setValue(null);
        }
    }

    /**
     * Default constructor.
     */
    public AppointmentInstructionsViewModel() {
    }

    /**
     * Sets both the title, from the appointment's type display, and the body. The body becomes
     * null when fromAppointment finds nothing.
     */
    public void loadAppointment(@NonNull Appointment appointment) {
        title.setValue(appointment.getTypeDisplay());
        instructions.setValue(InstructionsItem.fromAppointment(appointment));
    }

    /**
     * Sets only the instructions from the {@link Appointment}, leaving the title unchanged.
     */
    public void loadPatientInstructions(@NonNull Appointment appointment) {
        // Unlike fromAppointment, this has no default text for surgery visits, so a surgery visit
        // with no text gets a null body here.
        if (!StringUtils.isNullOrWhiteSpace(appointment.getHtmlPatientInstructions())) {
            instructions.setValue(new InstructionsItem(new DisplayText.LiteralText(appointment.getHtmlPatientInstructions()), true));
        } else if (!StringUtils.isNullOrWhiteSpace(appointment.getVisitDescription())) {
            instructions.setValue(new InstructionsItem(new DisplayText.LiteralText(appointment.getVisitDescription()), false));
        } else {
            instructions.setValue(null);
        }
    }

    /**
     * There is no listener to keep, so any target is ignored.
     */
    @Override
    public void setTarget(Object listener) {

    }

    @Override
    public void update(AppointmentFlagsViewModel item) {
        // When there is nothing to show, the previous title and body are left as they were instead
        // of being cleared.
        if (!hasInstructions(item)) {
            return;
        }

        title.setValue(new DisplayText.FormattedText(R.string.wp_future_appointment_patient_instructions_header_title));
        instructions.setValue(InstructionsItem.fromAppointment(item.appointment));
    }

    /**
     * Determines whether the higher-level {@link AppointmentFlagsViewModel} has instructions.
     */
    public static boolean hasInstructions(AppointmentFlagsViewModel appointmentItem) {
        return hasAppointmentInstructions(appointmentItem.appointment);
    }

    /**
     * Determines whether the {@link Appointment} has displayable instructions.
     */
    public static boolean hasAppointmentInstructions(Appointment appointment) {
        // Surgery visits always count as having instructions because fromAppointment supplies a
        // default surgery text for them.
        if (appointment.isSurgeryVisit()) {
            return true;
        }

        if (!StringUtils.isNullOrWhiteSpace(appointment.getHtmlPatientInstructions())) {
            return true;
        }

        return !StringUtils.isNullOrWhiteSpace(appointment.getVisitDescription());
    }

    /**
     * Determines whether the {@link SurgicalCase} has displayable instructions.
     */
    public static boolean hasSurgicalInstructions(SurgicalCase surgicalCase) {
        return (!StringUtils.isNullOrWhiteSpace(surgicalCase.getPatientInstructions())) ||
                (!StringUtils.isNullOrWhiteSpace(surgicalCase.getPlainPatientInstructions()));
    }

    public static class InstructionsItem {
        public final DisplayText content;
        /**
         * True only when the content came from a patient-instructions field, not from a default
         * text or a visit description.
         */
        public final boolean isPatient;

        /**
         * Private, so items come only from fromAppointment or from the enclosing view model.
         */
        private InstructionsItem(DisplayText content, boolean isPatient) {
            this.content = content;
            this.isPatient = isPatient;
        }

        /**
         * Chooses in this order: the default surgery text for surgery visits (isPatient=false),
         * then HTML patient instructions (true), then the visit description (false), else null.
         * Example: a non-surgery visit with blank HTML and description "Bring ID" gives
         * LiteralText "Bring ID" with isPatient=false.
         */
        public static InstructionsItem fromAppointment(@NonNull Appointment appointment) {
            if (appointment.isSurgeryVisit()) {
                return new InstructionsItem(new DisplayText.FormattedText(R.string.wp_future_appointment_default_surgery_patient_instructions), false);
            }

            if (!StringUtils.isNullOrWhiteSpace(appointment.getHtmlPatientInstructions())) {
                return new InstructionsItem(new DisplayText.LiteralText(appointment.getHtmlPatientInstructions()), true);
            }

            if (!StringUtils.isNullOrWhiteSpace(appointment.getVisitDescription())) {
                return new InstructionsItem(new DisplayText.LiteralText(appointment.getVisitDescription()), false);
            }

            return null;
        }
    }
}
