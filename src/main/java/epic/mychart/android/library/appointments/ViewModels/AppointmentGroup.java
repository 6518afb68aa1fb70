/*
 * Builds the questionnaire cards for one appointment and passes taps on them to a listener. update
 * first asks canShowCards, which applies the check-in, external-feature and mobile web gates and
 * then requires the split to find something incomplete. AppointmentSplitResult walks the
 * appointment, or each of its component appointments, and collects those with an unfilled
 * questionnaire or history questionnaire, plus the surgical cases with an unfilled questionnaire.
 * Each update replaces the cards list, and the callback stored by setTarget receives the
 * selections that QuestionnaireViewModel forwards back here.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * View model for the questionnaire cards of an appointment.
 */
public class AppointmentGroup implements ItemViewModel, QuestionnaireViewModel.QuestionnaireListener {
    /**
     * Always holds a list: update swaps in a new list each time rather than editing the current
     * one, and the list is empty when no cards apply.
     */
    public final PEChangeObservable<List<QuestionnaireViewModel>> cards = new PEChangeObservable<>(new ArrayList<>());
    /**
     * Stays null until setTarget receives a matching object; both selection handlers do nothing
     * while it is null.
     */
    private AppointmentActionListener callback;

    /**
     * Callbacks for selections made on the questionnaire cards.
     */
    public interface AppointmentActionListener {
        /**
         * Called when an appointment is selected.
         *
         * @param appointment The {@code Appointment} associated with the callback.
         */
        void onAppointmentClicked(Appointment appointment);

        /**
         * Called when an organization is selected.
         *
         * @param taskIdentifier The task identifier associated with the selection.
         * @param organization The {@code OrganizationInfo} associated with the callback.
         */
        void onOrganizationClicked(String taskIdentifier, OrganizationInfo organization);
    }

    @Override
    public void setTarget(Object callback) {
        // A target that is not an AppointmentActionListener is ignored, and any earlier callback
        // stays in place.
        if (callback instanceof AppointmentActionListener) {
            this.callback = (AppointmentActionListener) callback;
        }
    }

    @Override
    public void update(AppointmentFlagsViewModel flags) {
        // canShowCards already computes a split, so the split below is worked out a second time
        // for the same appointment.
        if (!canShowCards(flags)) {
            cards.setValue(new ArrayList<>());
            return;
        }

        Appointment appointment = flags.appointment;

        AppointmentSplitResult splitResult = AppointmentSplitResult.of(appointment);
        List<Appointment> appointments = splitResult.getAppointments();
        List<SurgicalCase> surgicalCases = splitResult.getSurgicalCases();

        List<QuestionnaireViewModel> cards = new ArrayList<>();

        // Any number of matching appointments, even several component appointments, yield only one
        // card, built from the outer appointment with false as its third argument; each surgical
        // case then gets its own card. Example: component A has one unfilled questionnaire, and
        // component B has all questionnaires filled but one surgical case with an unfilled
        // questionnaire, which gives two cards.
        if (appointments.size() > 0) {
            cards.add(new QuestionnaireViewModel(appointment, this, false));
        }

        for (SurgicalCase surgicalCase : surgicalCases) {
            cards.add(new QuestionnaireViewModel(surgicalCase, this));
        }

        // The local list shadows the field, so this.cards is needed to publish it.
        this.cards.setValue(cards);
    }

    /**
     * The appointments and surgical cases of an appointment that have incomplete questionnaires.
     */
    public static class AppointmentSplitResult {
        private List<Appointment> appointments;
        private List<SurgicalCase> surgicalCases;

        public AppointmentSplitResult() {
            this.appointments = new ArrayList<>();
            this.surgicalCases = new ArrayList<>();
        }

        /**
         * When components exist, only the components are checked; the outer appointment's own
         * questionnaires and surgical cases are not looked at.
         */
        public static AppointmentSplitResult of(Appointment appointment) {
            if (appointment.hasComponentAppointments()) {
                return fromAppointmentList(appointment);
            }

            return fromSingleAppointment(appointment);
        }

        public static AppointmentSplitResult fromAppointmentList(Appointment appointment) {
            AppointmentSplitResult split = new AppointmentSplitResult();
            for (Appointment current : appointment.getComponentAppointments()) {
                // A component is skipped only when e-check-in is available, not supported and not
                // completed; every other component has its questionnaires checked.
                if (!AppointmentDisplayManager.isEcheckinAvailable(current) ||
                        AppointmentDisplayManager.isEcheckinSupported(current) ||
                        current.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {

                    // See if this component appointment needs a questionnaire filled out
                    boolean hasIncompleteQuestionnaire = false;
                    boolean hasIncompleteHistoryQuestionnaire = false;

                    // Each loop stops at the first unfilled entry; an empty list leaves its flag
                    // false.
                    for (Questionnaire questionnaire : current.getQuestionnaires()) {
                        if (!questionnaire.isBeenFilled()) {
                            hasIncompleteQuestionnaire = true;
                            break;
                        }
                    }

                    for (HistoryQuestionnaire historyQuestionnaire : current.getHistoryQuestionnaires()) {
                        if (!historyQuestionnaire.isBeenFilled()) {
                            hasIncompleteHistoryQuestionnaire = true;
                            break;
                        }
                    }

                    // The appointment is added at most once, whichever kind of questionnaire is
                    // unfilled.
                    if (hasIncompleteQuestionnaire || hasIncompleteHistoryQuestionnaire) {
                        split.appointments.add(current);
                    }

                    // Include surgical cases that have an incomplete questionnaire
                    for (SurgicalCase surgicalCase : current.getSurgicalCases()) {
                        // The break after adding keeps a surgical case with several unfilled
                        // questionnaires from being added more than once; a case with no
                        // questionnaires is never added.
                        for (Questionnaire questionnaire : surgicalCase.getQuestionnaires()) {
                            if (!questionnaire.isBeenFilled()) {
                                split.surgicalCases.add(surgicalCase);
                                break;
                            }
                        }
                    }
                }
            }

            return split;
        }

        /**
         * Runs the same checks as for one component, but with no e-check-in filter; canShowCards
         * applies its own check-in rule to appointments without components.
         */
        public static AppointmentSplitResult fromSingleAppointment(Appointment appointment) {
            AppointmentSplitResult split = new AppointmentSplitResult();

            // See if this appointment needs a questionnaire filled out
            boolean hasIncompleteQuestionnaire = false;
            boolean hasIncompleteHistoryQuestionnaire = false;

            for (Questionnaire questionnaire : appointment.getQuestionnaires()) {
                if (!questionnaire.isBeenFilled()) {
                    hasIncompleteQuestionnaire = true;
                    break;
                }
            }

            for (HistoryQuestionnaire questionnaire : appointment.getHistoryQuestionnaires()) {
                if (!questionnaire.isBeenFilled()) {
                    hasIncompleteHistoryQuestionnaire = true;
                    break;
                }
            }

            if (hasIncompleteQuestionnaire || hasIncompleteHistoryQuestionnaire) {
                split.appointments.add(appointment);
            }

            // Include surgical cases that have an incomplete questionnaire
            for (SurgicalCase surgicalCase : appointment.getSurgicalCases()) {
                for (Questionnaire questionnaire : surgicalCase.getQuestionnaires()) {
                    if (!questionnaire.isBeenFilled()) {
                        split.surgicalCases.add(surgicalCase);
                        break;
                    }
                }
            }

            return split;
        }

        /**
         * Returns the list itself rather than a copy, so a caller that changes it changes this
         * result.
         */
        public List<Appointment> getAppointments() {
            return appointments;
        }

        public List<SurgicalCase> getSurgicalCases() {
            return surgicalCases;
        }
    }

    /**
     * Determines if this AppointmentGroup should provide questionnaire card view models to be displayed.
     */
    public static boolean canShowCards(AppointmentFlagsViewModel flags) {
        Appointment appointment = flags.appointment;
        // The check-in rule here covers only appointments without components, and it uses
        // canCheckInForAppointment; components are filtered one by one in fromAppointmentList with
        // isEcheckinAvailable instead.
        if (!appointment.hasComponentAppointments()) {
            // Not shown when check-in is possible and not completed but not supported
            if (appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed &&
                    AppointmentDisplayManager.canCheckInForAppointment(appointment) &&
                    !AppointmentDisplayManager.isEcheckinSupported(appointment)) {
                return false;
            }
        }

        // External appointments require the MO_HAPPYTOGETHER feature
        if (appointment.isExternal() &&
                !ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.MO_HAPPYTOGETHER)) {
            return false;
        }

        // Cards are never shown while mobile-optimized web is off, whatever state the
        // questionnaires are in.
        if (!WebAppHelper.isMobileOptimizedWebEnabled()) {
            return false;
        }

        // This is the last gate; it passes when either list from the split is non-empty.
        AppointmentSplitResult split = AppointmentSplitResult.of(appointment);
        return split.getAppointments().size() > 0 || split.getSurgicalCases().size() > 0;
    }

    @Override
    public void onAppointmentSelected(Appointment appointment) {
        // Forwards a card selection, and drops it when no listener has been set.
        if (callback != null) {
            callback.onAppointmentClicked(appointment);
        }
    }

    @Override
    public void onLinkSelected(String taskIdentifier, OrganizationInfo organization) {
        if (callback != null) {
            callback.onOrganizationClicked(taskIdentifier, organization);
        }
    }
}
