/*
 * Collects the parts of an appointment card's action area into three observables and acts as the
 * listener for each part. update builds a fresh action-buttons view model every time. It builds a
 * wait-list or participants view model only when the appointment qualifies, and otherwise sets
 * that observable to null. Events from the parts are forwarded, either one to one or under another
 * name, to the Listener supplied through setTarget; with no listener they are dropped.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.ServiceResponse;

/**
 * ViewModel for the appointment actions section of an appointment card
 */
public class AppointmentActionsViewModel implements AppointmentCellViewModel, AppointmentActionButtonsViewModel.Listener, WaitListDetailViewModel.WaitListActionListener , AppointmentParticipantsViewModel.ParticipantsListener{

    /**
     * AppointmentActionsViewModel.Listener
     * Description: Interface for listening to AppointmentActionsViewModel events
     */
    public interface Listener {
        /**
         * Receives everything the card's child view models report. onBack and the two
         * ServiceResponse callbacks come from wait-list events; the rest mirror the action-buttons
         * and participants callbacks.
         */
        void onOpenDetails(Appointment appointment);
        void onActionSelected(ServiceResponse response);
        void onShareDetails(String earlyArrivalReason, String timeToArrive);
        void onBack();
        void onSecondaryActionSelected(ServiceResponse response);
        void onCancelDirect(Appointment appointment);
        void onRequestCancellation(Appointment appointment);
        void onCallToCancel(Appointment appointment);
        void onCancelOrReschedule(Appointment appointment);
        void onCancelUnavailable(Appointment appointment);
        void onReschedule(Appointment appointment);
        void onParticipantsClicked(Appointment appointment);
    }

    /**
     * The three observables are raw-typed; their values are an AppointmentActionButtonsViewModel,
     * a WaitListDetailViewModel and an AppointmentParticipantsViewModel, in that order.
     */
    public final PEChangeObservable headerItem = new PEChangeObservable<>(null);
    public final PEChangeObservable optionItem = new PEChangeObservable<>(null);
    public final PEChangeObservable actionItem = new PEChangeObservable<>(null);

    /**
     * Null until setTarget receives a Listener; each forwarding method checks it first.
     */
    private Listener listener;

    @Override
    public void setTarget(Object listenerParam) {
        // Objects that are not a Listener are ignored, which leaves any earlier listener in place.
        if (listenerParam instanceof Listener) {
            listener = (Listener) listenerParam;
        }
    }

    public static boolean isEligible(AppointmentHolder holder) {
        // Upcoming admissions get no action area. Both holder and its appointment must be
        // non-null.
        return !holder.appointment.isUpcomingAdmissionType();
    }

    @Override
    public void onWaitListChanged() {
        if (listener != null) {
            // A change to the wait list is reported as onBack.
            listener.onBack();
        }
    }

    @Override
    public void update(AppointmentHolder holder) {
        // For an ineligible appointment, all three observables keep whatever values they held
        // before.
        if(!isEligible(holder))
            return;

        Appointment appointment = holder.appointment;

        // Passing this as the listener routes button clicks back through the forwarding methods
        // below.
        headerItem.setValue(new AppointmentActionButtonsViewModel(appointment, this));

        if (WaitListDetailViewModel.canJoinWaitList(appointment)) {
            // Assigning null when the appointment cannot join the wait list clears any wait-list
            // view left from an earlier update. This keeps the slot limited to a
            // WaitListDetailViewModel or null, which the cast in performOptionAction needs.
            optionItem.setValue(new WaitListDetailViewModel(appointment, this));
        } else {
            optionItem.setValue(null);
        }

        if(AppointmentParticipantsViewModel.hasParticipants(appointment)) {
            actionItem.setValue(new AppointmentParticipantsViewModel(appointment, this));
        } else {
            actionItem.setValue(null);
        }
    }

    @Override
    public void onWaitListError(ServiceResponse response) {
        Listener l = listener;
        if (l == null) return;
        // Wait-list errors go to onSecondaryActionSelected, while onWaitListFailed below reports
        // through onActionSelected.
        l.onSecondaryActionSelected(response);
    }

    /**
     * Casts the option item, so it must only ever hold a WaitListDetailViewModel or null. Does nothing
     * when no wait list is shown.
     */
    public void performOptionAction() {
        WaitListDetailViewModel waitListViewModel = (WaitListDetailViewModel)optionItem.getValue();
        if (waitListViewModel == null) {
            return;
        }

        // Removal is delegated to the wait-list view model that update built with this object as
        // its listener.
        waitListViewModel.removeFromWaitList();
    }

    //AppointmentActionButtonsViewModel.Listener

    @Override
    public void onShareDetails(String earlyArrivalReason, String timeToArrive) {
        Listener l = listener;
        if(l == null) return;

        l.onShareDetails(earlyArrivalReason, timeToArrive);
    }

    @Override
    public void onOpenDetails(Appointment appointment) {
        Listener l = listener;
        if(l == null) {
            return;
        }

        l.onOpenDetails(appointment);
    }

    @Override
    public void onCancelDirect(Appointment appointment) {
        Listener l = listener;
        if(l == null) {
            return;
        }

        l.onCancelDirect(appointment);
    }

    @Override
    public void onRequestCancellation(Appointment appointment) {
        Listener l = listener;
        if(l == null) {
            return;
        }

        l.onRequestCancellation(appointment);
    }

    @Override
    public void onCallToCancel(Appointment appointment) {
        Listener l = listener;
        if(l == null) {
            return;
        }

        l.onCallToCancel(appointment);
    }

    @Override
    public void onCancelOrReschedule(Appointment appointment) {
        Listener l = listener;
        if(l == null) {
            return;
        }

        l.onCancelOrReschedule(appointment);
    }

    @Override
    public void onCancelUnavailable(Appointment appointment) {
        Listener l = listener;
        if(l == null) {
            return;
        }

        l.onCancelUnavailable(appointment);
    }

    //WaitListDetailViewModel.WaitListActionListener

    @Override
    public void onWaitListFailed(ServiceResponse response) {
        Listener l = listener;
        if(l == null) {
            return;
        }

        // Wait-list failures are reported as a primary action result, unlike onWaitListError
        // above.
        l.onActionSelected(response);
    }

    @Override
    public void onParticipantsClicked(@NonNull Appointment appointment) {
        Listener l = listener;
        if(l == null) {
            return;
        }

        l.onParticipantsClicked(appointment);
    }

    @Override
    public void onReschedule(Appointment appointment) {
        Listener l = listener;
        if(l == null) {
            return;
        }

        l.onReschedule(appointment);
    }
}
