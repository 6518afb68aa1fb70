/*
 * Drives a detail item that lets the user confirm an upcoming appointment. update checks
 * isConfirmEligible, then shows the confirm button with either the confirmed or the not-confirmed
 * texts, depending on the appointment's confirm status. A button click sends the request through
 * AppointmentService and shows the not-confirmed texts while it runs. Success switches to the
 * confirmed texts and marks the model Confirmed; failure restores the not-confirmed texts and
 * reports to an optional ConfirmErrorListener. The text-setting overrides choose panel wording
 * when the appointment has multiple component appointments.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A specialized ItemViewModel that lets the user confirm an appointment.
 */
public class AppointmentConfirmViewModel extends FutureDetailItemViewModel implements ItemViewModel
{
    /**
     * Stays null unless setTarget receives a ConfirmErrorListener, so errors go unreported until
     * then.
     */
    private AppointmentConfirmViewModel.ConfirmErrorListener listener;
    /**
     * Read by onButtonClicked and by the text overrides to choose panel or single wording; null
     * before the first update.
     */
    private Appointment appointment;

    public AppointmentConfirmViewModel() { }

    @Override
    public void update(AppointmentFlagsViewModel appointmentFlagsViewModel)
    {
        // Stored before the eligibility check, so the field holds the latest appointment even when
        // update returns early.
        appointment = appointmentFlagsViewModel.appointment;

        if (!isConfirmEligible(appointmentFlagsViewModel)) return;

        finishLoading();

        setButton(new IconTextButtonViewModel(new DisplayText.FormattedText(R.string.wp_future_appointment_confirm_button_title),
                R.drawable.wp_icon_confirm));

        // A Confirmed model shows the confirmed texts right away; any other eligible status shows
        // the not-confirmed texts with the button.
        if (appointmentFlagsViewModel.appointment.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Confirmed) {
            completeAction();
        } else {
            restoreState();
        }
    }

    public void onButtonClicked()
    {
        // Guards against a click before any update has supplied an appointment.
        if (appointment == null) {
            return;
        }
        // Sets the not-confirmed texts for the wait; the listener below replaces them once the
        // service answers.
        startLoading();
        AppointmentService.confirmAppointment(appointment, new AppointmentService.ConfirmAppointmentListener() {
            @Override
            public void onConfirmed() {
                // Loading ends before completeAction, so the confirmed texts are the last ones
                // set. The model's status is updated so a later update takes the Confirmed
                // branch.
                AppointmentConfirmViewModel.this.finishLoading();
                AppointmentConfirmViewModel.this.completeAction();
                appointment.setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);
            }

            @Override
            public void onError(ServiceResponse error) {
                // Loading ends before restoreState, so the not-confirmed texts are the last ones
                // set, and only then is the listener told.
                AppointmentConfirmViewModel.this.finishLoading();
                AppointmentConfirmViewModel.this.restoreState();
                if (listener != null) {
                    listener.onConfirmError(error, appointment);
                }
            }
        });

    }

    /**
     * Each check below can veto. The appointment passes only if the active person has the
     * APPTCONFIRM security point, external appointments have external actions enabled, and the
     * status is neither Unknown nor NotConfirmed. It must also not be a surgery visit, have a
     * cancel request sent, or be an upcoming ED visit.
     */
    public static boolean isConfirmEligible(AppointmentFlagsViewModel viewModel) {
        if (!MyChartPerson.hasSecurityPoint("APPTCONFIRM", ProxyUser.getActivePerson())) {
            return false;
        }
        if (viewModel.appointment.isExternal() && !TextViewUtil.areExternalActionsEnabled()) {
            return false;
        }
        if (viewModel.appointment.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Unknown ||
                viewModel.appointment.getConfirmStatus() == Appointment.AppointmentConfirmStatus.NotConfirmed) {
            return false;
        }
        if (viewModel.appointment.isSurgeryVisit()) {
            return false;
        }
        if (viewModel.appointment.isCancelRequestSent()) {
            return false;
        }
        if (viewModel.appointment.isUpcomingEd()) {
            return false;
        }

        return true;
    }

    @Override
    public void completeAction() {
        // The base behavior runs first, and the confirmed texts are set afterwards so they are the
        // ones left in place.
        super.completeAction();
        if (appointment != null && appointment.hasMultipleComponentAppointments()) {
            setPrimaryText(new DisplayText.FormattedText(R.string.wp_appointment_confirmation_multiple_item_confirmed_title));
            setSecondaryText(new DisplayText.FormattedText(R.string.wp_appointment_confirmation_item_confirmed_message_panels));
        } else {
            setPrimaryText(new DisplayText.FormattedText(R.string.wp_appointment_confirmation_item_confirmed_title));
            setSecondaryText(new DisplayText.FormattedText(R.string.wp_appointment_confirmation_item_confirmed_message));
        }
    }

    @Override
    public void restoreState() {
        // Same order as completeAction: the base state is restored first, then the not-confirmed
        // texts are applied.
        super.restoreState();
        if (appointment != null && appointment.hasMultipleComponentAppointments()) {
            setPrimaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_not_confirmed_multiple_detail_title));
            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_not_confirmed_multiple_detail_message));
        } else {
            setPrimaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_not_confirmed_detail_title));
            setSecondaryText(new DisplayText.ResourceText(CustomStrings.StringType.APPOINTMENT_CONFIRM_DETAILS));
        }
    }

    @Override
    public void startLoading() {
        // Uses the same texts as restoreState, so the item reads as not yet confirmed while the
        // request runs.
        super.startLoading();
        if (appointment != null && appointment.hasMultipleComponentAppointments()) {
            setPrimaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_not_confirmed_multiple_detail_title));
            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_not_confirmed_multiple_detail_message));
        } else {
            setPrimaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_not_confirmed_detail_title));
            setSecondaryText(new DisplayText.ResourceText(CustomStrings.StringType.APPOINTMENT_CONFIRM_DETAILS));
        }
    }

    @Override
    public void setTarget(Object listener)
    {
        // Any object that is not a ConfirmErrorListener is ignored, and the current listener is
        // kept.
        if (listener instanceof AppointmentConfirmViewModel.ConfirmErrorListener) {
            this.listener = (AppointmentConfirmViewModel.ConfirmErrorListener) listener;
        }
    }

    public interface ConfirmErrorListener {
        void onConfirmError(ServiceResponse response, Appointment appointment);
    }
}
