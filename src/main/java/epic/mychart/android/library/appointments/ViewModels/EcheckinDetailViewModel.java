/*
 * Turns an appointment into the primary text, secondary text, action button and display state of a
 * check-in detail item, all published through the observables inherited from
 * FutureDetailItemViewModel. update picks one of three binders: bindAppointmentGroup for composite
 * appointments, bindEvisit for eVisit appointments, and bindCheckinState otherwise. Each binder
 * first calls reset and finishLoading, which clears both texts and leaves the state at
 * DISPLAYING_BUTTON with loading off. setButtonStatus then either shows a button or marks the
 * action complete. Most texts are StringProviderText objects, resolved later when a Context is
 * supplied, and notifyListener sends a click to a DetailListener based on the last bound
 * appointment.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View model for the Echeckin detail item
 */
public class EcheckinDetailViewModel extends FutureDetailItemViewModel implements ItemViewModel {

    /**
     * Statuses that can be set for echeckin appointments.
     */
    public enum EcheckinButtonStatus {
        /**
         * Begin the echeckin process.
         */
        BEGIN,
        /**
         * Continue the echeckin process.
         */
        IN_PROGRESS,
        /**
         * Complete additional steps during the echeckin process.
         */
        ADDITIONAL_STEPS,
        /**
         * Echeckin was completed.
         */
        COMPLETE,
        /**
         * View the response to an eVisit.
         */
        NEW_EVISIT_MESSAGE,
        /**
         * Start/Continue an eVisit.
         */
        IN_PROGRESS_EVISIT,
    }

    /**
     * Interface for any implementer that is interested in listening to echeckin detail events
     */
    public interface DetailListener {
        /**
         * Event fired when the view response button is clicked
         * @param appointment - The appointment associated with the event source
         */
        void onViewResponse(Appointment appointment);

        /**
         * Event fired when the view registration button is clicked
         * @param appointment - The appointment associated with the event source
         */
        void onViewRegistration(Appointment appointment);

        /**
         * Event fired when the start feature button is clicked
         * @param appointment - The appointment associated with the event source
         */
        void onViewNotStarted(Appointment appointment);

        /**
         * Event fired when the completed button is clicked
         * @param appointment - The appointment associated with the event source
         */
        void onViewCompleted(Appointment appointment);
    }

    /**
     * The last appointment passed to a binder, later read by notifyListener; when a group has
     * exactly one eligible component, bindCheckinState replaces the group with that component
     * here.
     */
    private Appointment appointment;
    /**
     * Stays null until setTarget receives a DetailListener, and notifyListener does nothing while
     * it is null.
     */
    private DetailListener listener;

    @Override
    public void setTarget(Object observer) {
        // An observer that is not a DetailListener is ignored, and any listener set earlier is
        // kept.
        if (observer instanceof DetailListener) {
            listener = (DetailListener) observer;
        }
    }

    /**
     * Bind the appointment group to this detail view model. It will consider the most relevant
     * component appointment to display information about.
     * @param appointment - The composite appointment to query
     */
    public void bindAppointmentGroup(final Appointment appointment) {
        // This is stored before the eligibility check, so an ineligible group still becomes the
        // target of notifyListener.
        this.appointment = appointment;
        // reset clears the texts and the action complete flag but not the button observable, so a
        // path that sets no button keeps the button from an earlier bind.
        reset();
        // After reset the action complete flag is false, so this always leaves the state at
        // DISPLAYING_BUTTON and loading off before any button status is applied.
        finishLoading();

        // If the group is not eligible, or has no eligible components, both texts stay null.
        if(isEcheckinEligible(appointment)) {
            // Get the appointments for this composite appointment that are eligible for Echeckin
            final List<Appointment> eligibleAppointments = ListUtil.filter(appointment.getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>() {
                @Override
                public boolean apply(Appointment item) {
                    // Only components for which check-in is available are counted, so components
                    // that are not eligible affect neither the completed count nor the total
                    // shown.
                    return AppointmentDisplayManager.isEcheckinAvailable(item);
                }
            });

            // With zero eligible components, nothing beyond the reset is bound.
            if(eligibleAppointments != null && eligibleAppointments.size() > 0) {
                // A single eligible component is shown exactly as a standalone appointment, and
                // this.appointment becomes that component.
                if(eligibleAppointments.size() == 1) {
                    // Grab the first appointment in the list and get the data from that appointment
                    bindCheckinState(eligibleAppointments.get(0));
                } else {
                    // Iterate through all the appointments and keep track of the number of
                    // appointments that have been completed, whether any completed appointment
                    // requires additional steps, and whether any completed appointment has a
                    // barcode value
                    int completedAppointments = 0;
                    // Set only from completed components, and read only when every eligible
                    // component is complete.
                    boolean requiredAdditionalSteps = false;
                    // Barcode presence is likewise gathered only from completed components.
                    boolean hasBarcode = false;
                    // This loop counts completed check-ins over the eligible component
                    // appointments only, so the count matches the eligible count below only when
                    // every eligible appointment is complete.
                    for(Appointment appt: eligibleAppointments) {
                        // InProgress and NotStarted components count toward the total but not
                        // toward the completed count.
                        if(appt.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                            completedAppointments++;
                            // One completed component that needs additional steps is enough to
                            // make the whole group show the additional steps message.
                            if(appt.isAdditionalStepsRequired()) {
                                requiredAdditionalSteps = true;
                            }

                            // A barcode on any completed component selects the scan-barcode
                            // message, but only when no component needs additional steps.
                            if(AppointmentDisplayManager.hasBarcodeValue(appt)) {
                                hasBarcode = true;
                            }
                        }
                    }

                    // If not all of the appointment have been checked in, show the title with the
                    // number of appointment checked in
                    if(completedAppointments < eligibleAppointments.size()) {
                        // The title is taken from the group appointment, not from a component.
                        setPrimaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                            @Override
                            public String provide(Context context) {
                                return AppointmentDisplayManager.getEcheckinTitle(context, appointment);
                            }
                        }));
                        // completedAppointments changes inside the loop, so a final copy is needed
                        // before the anonymous provider below can capture it.
                        final int finalCompletedAppointments = completedAppointments;
                        // For example, with 3 eligible components and 1 completed, the format
                        // string gets the group title, "1" and "3", and the button below becomes
                        // IN_PROGRESS.
                        setSecondaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                            @Override
                            public String provide(Context context) {
                                // The count and the total are passed as strings, and
                                // eligibleAppointments is read when the text is resolved, not when
                                // it is bound.
                                return context.getString(R.string.wp_appointment_echeckin_composite_number_completed_title,
                                        AppointmentDisplayManager.getEcheckinTitle(context, appointment),
                                        Integer.toString(finalCompletedAppointments),
                                        Integer.toString(eligibleAppointments.size()));
                            }
                        }));

                        // No completed components shows the start button; one or more shows the
                        // continue button.
                        if (finalCompletedAppointments == 0) {
                            setButtonStatus(EcheckinButtonStatus.BEGIN);
                        } else {
                            setButtonStatus(EcheckinButtonStatus.IN_PROGRESS);
                        }
                    } else {
                        // Reached only when the completed count equals the eligible count, so
                        // every eligible component is complete.
                        setPrimaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                            @Override
                            public String provide(Context context) {
                                return AppointmentDisplayManager.getEcheckinCompleteHeader(context, appointment);
                            }
                        }));

                        // Additional steps come before a barcode, and both come before the generic
                        // completion details, matching the order used for a single appointment in
                        // bindCheckinState.
                        if(requiredAdditionalSteps) {
                            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_additional_steps_required_message));
                            setButtonStatus(EcheckinButtonStatus.ADDITIONAL_STEPS);
                        } else if(hasBarcode) {
                            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_complete_scan_barcode_message));
                            // The COMPLETE status shows no button; it sets the state to
                            // ACTION_COMPLETE.
                            setButtonStatus(EcheckinButtonStatus.COMPLETE);
                        } else {
                            setSecondaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                                @Override
                                public String provide(Context context) {
                                    return AppointmentDisplayManager.getEcheckinCompleteDetails(context, appointment);
                                }
                            }));
                            setButtonStatus(EcheckinButtonStatus.COMPLETE);
                        }
                    }
                }
            }
        }
    }

    /**
     * update is the entry point from the flags view model and routes to one binder.
     */
    @Override
    public void update(AppointmentFlagsViewModel viewModel) {
        // Components are checked first, so a composite appointment that also has an eVisit is
        // bound as a group.
        if(viewModel.appointment.hasComponentAppointments()) {
            bindAppointmentGroup(viewModel.appointment);
        } else if(viewModel.appointment.hasEVisit()) {
            // bindEvisit reads the eVisit without a null check, and this branch calls it only
            // after hasEVisit is true.
            bindEvisit(viewModel.appointment);
        } else {
            bindCheckinState(viewModel.appointment);
        }
    }

    /**
     * Loads the attributes for the status of the provided appointment
     * @param appointment - The source appointment
     */
    public void bindStatus(final Appointment appointment) {
        // Binds the appointment type as the primary text with a button that follows the check-in
        // status, and leaves the secondary text null.
        this.appointment = appointment;
        reset();
        finishLoading();

        if (isEcheckinEligible(appointment)) {
            // getTypeDisplay is passed straight to setPrimaryText, which takes a DisplayText.
            setPrimaryText(appointment.getTypeDisplay());

            // Only Completed, NotStarted and InProgress are handled; any other status leaves the
            // button from an earlier bind and the state at DISPLAYING_BUTTON.
            switch (appointment.getECheckInStatus()) {
                case Completed:
                    setButtonStatus(EcheckinButtonStatus.COMPLETE);
                    break;
                case NotStarted:
                    setButtonStatus(EcheckinButtonStatus.BEGIN);
                    break;
                case InProgress:
                    setButtonStatus(EcheckinButtonStatus.IN_PROGRESS);
                    break;
            }
        }
    }

    /**
     * Maps a status to a button, or to the completed state for COMPLETE.
     */
    private void setButtonStatus(EcheckinButtonStatus status) {

        // Every case except COMPLETE calls restoreState before setting a button, which clears the
        // action complete flag and picks LOADING or DISPLAYING_BUTTON depending on whether loading
        // is in progress.
        switch(status) {
            case BEGIN:
                restoreState();

                // Starting check-in uses the online check-in icon with the start title.
                setButton(new IconTextButtonViewModel(
                        new DisplayText.FormattedText(R.string.wp_future_appointment_start_echeckin_button_title),
                        R.drawable.wp_icon_check_in_online)
                );
                break;
            case IN_PROGRESS:
                restoreState();

                // The continue button reuses the check-in icon and differs from BEGIN only in its
                // title.
                setButton(new IconTextButtonViewModel(
                        new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_continue_button_title),
                        R.drawable.wp_icon_check_in_online)
                );

                break;
            case COMPLETE:
                // completeAction sets the state to ACTION_COMPLETE and the action complete flag to
                // true; it does not change the button observable.
                completeAction();
                break;
            case ADDITIONAL_STEPS:
                restoreState();

                // Additional steps use the more-info icon so they look different from the check-in
                // buttons.
                setButton(new IconTextButtonViewModel(
                        new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_additional_steps_required_button_title),
                        R.drawable.wp_icon_more_info)
                );
                break;
            case NEW_EVISIT_MESSAGE:
                restoreState();

                // Both NEW_MESSAGE and READ_MESSAGE from bindEvisit lead here, showing the inbox
                // icon.
                setButton(new IconTextButtonViewModel(
                        new DisplayText.FormattedText(R.string.wp_future_appointment_evisit_new_message_button_title),
                        R.drawable.wp_inbox_messages)
                );
                break;
            case IN_PROGRESS_EVISIT:
                restoreState();

                // An eVisit in progress reuses the check-in continue title with the questionnaire
                // icon.
                setButton(new IconTextButtonViewModel(
                        new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_continue_button_title),
                        R.drawable.wp_icon_questionnaire)
                );
                break;
        }
    }

    /**
     * Static method to query whether this appointment is eligible for this viewModel
     * @param flagsViewModel - The event holding the source appointment
     * @return True if this appointment is eligible, false otherwise
     */
    public static boolean isEligibleEvent(AppointmentFlagsViewModel flagsViewModel) {
        // Eligibility for this item is the same rule that each binder checks.
        return isEcheckinEligible(flagsViewModel.appointment);
    }

    public static boolean isEcheckinEligible(Appointment appointment) {
        // All eligibility decisions in this class, for groups, eVisits and single appointments,
        // pass through this one check.
        return AppointmentDisplayManager.canCheckInForAppointment(appointment);
    }

    /**
     * Bind the eVisit appointment to this detail view model that contains the information for the
     * eVisit.
     * @param appointment - The eVisit appointment to query
     */
    public void bindEvisit(Appointment appointment) {
        // As in the other binders, the appointment is stored and the item reset before the
        // eligibility check, so an ineligible eVisit keeps null texts.
        this.appointment = appointment;
        reset();
        finishLoading();

        if(!isEcheckinEligible(appointment)) {
            return;
        }

        // Assumed to be non-null here; update calls this method only when hasEVisit is true.
        final EVisit evisit = appointment.getEVisit();
        EcheckinButtonStatus status;
        int titleRes;
        int subtitleRes;
        // When set, the secondary text comes from a custom string of this type instead of from
        // subtitleRes.
        CustomStrings.StringType evisitStringType = null;

        // The eVisit status depends on whether the appointment's check-in is Completed, which is
        // passed as a boolean.
        switch(evisit.getEVisitStatus(appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed)) {
            case NEW_MESSAGE:
                titleRes = R.string.wp_appointment_new_evisit_message_section_title;
                subtitleRes = R.string.wp_appointment_new_evisit_message;
                status = EcheckinButtonStatus.NEW_EVISIT_MESSAGE;
                break;
            case READ_MESSAGE:
                titleRes = R.string.wp_appointment_evisit_under_review_section_title;
                subtitleRes = R.string.wp_appointment_evisit_has_read_response;
                status = EcheckinButtonStatus.NEW_EVISIT_MESSAGE;
                break;
            case UNDER_REVIEW:
                titleRes = R.string.wp_appointment_evisit_under_review_section_title;
                // -1 marks that no plain resource subtitle is used; the check subtitleRes > 0
                // below skips it.
                subtitleRes = -1;
                evisitStringType = CustomStrings.StringType.EVISIT_UNDER_REVIEW_MESSAGE;
                // Under review and submitted mark the action complete instead of showing a button.
                status = EcheckinButtonStatus.COMPLETE;
                break;
            case SUBMITTED:
                titleRes = R.string.wp_appointment_evisit_submitted_section_title;
                subtitleRes = -1;
                evisitStringType = CustomStrings.StringType.EVISIT_SUBMITTED_MESSAGE;
                status = EcheckinButtonStatus.COMPLETE;
                break;
            // A deleted response marks the action complete and uses a resource subtitle, not a
            // custom string.
            case DELETED_RESPONSE:
                titleRes = R.string.wp_appointment_evisit_under_review_section_title;
                subtitleRes = R.string.wp_appointment_evisit_has_deleted_response;
                status = EcheckinButtonStatus.COMPLETE;
                break;
            case NOT_YET_SUBMITTED:
            // Any status not listed above is treated as not yet submitted, with the instruction
            // custom string and a continue-eVisit button.
            default:
                titleRes = R.string.wp_appointment_evisit_not_yet_submitted_section_title;
                subtitleRes = -1;
                evisitStringType = CustomStrings.StringType.EVISIT_INSTRUCTION_MESSAGE;
                status = EcheckinButtonStatus.IN_PROGRESS_EVISIT;
                break;
        }

        // The button status is applied before the texts are set, but the texts do not depend on
        // the button state.
        setButtonStatus(status);

        // If grabbing the data from a custom string, then create a string provider to get the
        // custom string value
        if(evisitStringType != null) {
            // A final copy of the string type is needed for the anonymous provider to capture it.
            final CustomStrings.StringType stringType = evisitStringType;
            setSecondaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    // When the server's brand name is empty, the app name resource is used
                    // instead, and both format paths below use this brand name.
                    String brandName = TextUtil.isEmpty(WebServer.getCurrent().getMyChartBrandName()) ?
                            context.getString(R.string.app_name) :
                            WebServer.getCurrent().getMyChartBrandName();

                    // These keys name the placeholders that CustomStrings.getFormattedString can
                    // fill in the custom string.
                    Map<String, String> parameterMap = new HashMap<>();
                    parameterMap.put("eVisitName", CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE));
                    parameterMap.put("myChartBrandName", brandName);

                    String eVisitString = CustomStrings.getFormattedString(context, stringType, parameterMap);

                    // A null or whitespace custom string falls back to a built-in resource string.
                    if (StringUtils.isNullOrWhiteSpace(eVisitString)) {
                        // The eVisit status is computed again when the text is resolved, so a
                        // change in check-in status after binding can change which fallback is
                        // used.
                        switch (evisit.getEVisitStatus(appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed)) {
                            case UNDER_REVIEW:
                                eVisitString = context.getString(R.string.wp_appointment_evisit_is_under_review,
                                        CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE),
                                        brandName);
                                break;
                            case SUBMITTED:
                                eVisitString = context.getString(R.string.wp_appointment_evisit_is_submitted,
                                        brandName);
                                break;
                            case NOT_YET_SUBMITTED:
                                eVisitString = context.getString(R.string.wp_appointment_evisit_is_not_yet_submitted,
                                        CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE),
                                        brandName);
                                break;
                            default:
                                // Any other status produces an empty string instead of a fallback
                                // message.
                                eVisitString = "";
                                break;
                        }
                    }

                    return eVisitString;
                }
            }));
        } else if(subtitleRes > 0) {
            // Used for the NEW_MESSAGE, READ_MESSAGE and DELETED_RESPONSE cases, whose resources
            // take the eVisit title as their only argument.
            final int messageRes = subtitleRes;
            setSecondaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    return context.getString(messageRes, CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE));
                }
            }));
        }

        // Every case above assigns titleRes, so the title is always set, formatted with the custom
        // eVisit title.
        final int titleResource = titleRes;
        setPrimaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                return context.getString(titleResource, CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE));
            }
        }));
    }

    /**
     * Bind the provided appointment to this detail view model that contains the information for the
     * echeckin state.
     * @param appointment - The appointment to bind to the view.
     */
    public void bindCheckinState(final Appointment appointment) {
        // Binds a single appointment, or the one eligible component of a group, by check-in
        // status.
        this.appointment = appointment;
        reset();
        finishLoading();

        // Statuses other than NotStarted, InProgress and Completed, and ineligible appointments,
        // keep the null texts from reset.
        if (isEcheckinEligible(appointment)) {
            switch (appointment.getECheckInStatus()) {
                case NotStarted:
                    setPrimaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                        @Override
                        public String provide(Context context) {
                            return AppointmentDisplayManager.getEcheckinTitle(context, appointment);
                        }
                    }));

                    // this.appointment is the same object as the parameter here; an upcoming ED
                    // visit that is in progress gets registration wording instead of check-in
                    // wording.
                    if(this.appointment.isUpcomingEd() &&
                            this.appointment.isInProgress()) {
                        setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_eregistration_not_started_details_message));
                    } else {
                        setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_not_started_details_message));
                    }
                    // The button is set directly instead of through setButtonStatus(BEGIN), so
                    // restoreState is skipped; the state is still DISPLAYING_BUTTON from
                    // finishLoading.
                    setButton(new IconTextButtonViewModel(
                            new DisplayText.FormattedText(R.string.wp_future_appointment_start_echeckin_button_title), R.drawable.wp_icon_check_in_online)
                    );

                    break;
                case InProgress:
                    setPrimaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                        @Override
                        public String provide(Context context) {
                            return AppointmentDisplayManager.getEcheckinTitle(context, appointment);
                        }
                    }));

                    // The same ED test chooses between the registration and check-in formats, and
                    // both take the check-in title as their argument.
                    if(this.appointment.isUpcomingEd() &&
                            this.appointment.isInProgress()) {
                        setSecondaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                            @Override
                            public String provide(Context context) {
                                return context.getString(R.string.wp_future_appointment_eregistration_in_progress_details_message,
                                        AppointmentDisplayManager.getEcheckinTitle(context, appointment));
                            }
                        }));
                    } else {
                        setSecondaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                            @Override
                            public String provide(Context context) {
                                return context.getString(R.string.wp_future_appointment_echeckin_in_progress_details_message,
                                        AppointmentDisplayManager.getEcheckinTitle(context, appointment));
                            }
                        }));
                    }
                    // The continue button comes from setButtonStatus, which also calls
                    // restoreState.
                    setButtonStatus(EcheckinButtonStatus.IN_PROGRESS);
                    break;
                case Completed:
                    setPrimaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                        @Override
                        public String provide(Context context) {
                            return AppointmentDisplayManager.getEcheckinCompleteHeader(context, appointment);
                        }
                    }));

                    // The order is additional steps, then barcode, then generic completion
                    // details, and only the additional steps case shows a button.
                    if (appointment.isAdditionalStepsRequired()) {
                        setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_additional_steps_required_message));
                        setButtonStatus(EcheckinButtonStatus.ADDITIONAL_STEPS);
                    } else if (AppointmentDisplayManager.hasBarcodeValue(appointment)) {
                        setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_echeckin_complete_scan_barcode_message));
                        setButtonStatus(EcheckinButtonStatus.COMPLETE);
                    } else {
                        setSecondaryText(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
                            @Override
                            public String provide(Context context) {
                                return AppointmentDisplayManager.getEcheckinCompleteDetails(context, appointment);
                            }
                        }));
                        setButtonStatus(EcheckinButtonStatus.COMPLETE);
                    }
                    break;
            }
        }
    }

    /**
     * Notify the listener that an event has occured.
     */
    public void notifyListener() {
        // Nothing is sent until an appointment has been bound and a listener has been set.
        if (appointment != null && listener != null) {
            // Checks run in order: composite appointments go to registration, an eVisit with any
            // response goes to the response view, a completed check-in goes to the completed view,
            // and every other case goes to the not-started view.
            if(appointment.hasComponentAppointments()) {
                listener.onViewRegistration(appointment);
            } else if(appointment.hasEVisit() && appointment.getEVisit().hasAnyResponse()) {
                listener.onViewResponse(appointment);
            } else if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                listener.onViewCompleted(appointment);
            } else {
                // InProgress check-ins also reach this callback, because only Completed is checked
                // above.
                listener.onViewNotStarted(appointment);
            }
        }
    }
}
