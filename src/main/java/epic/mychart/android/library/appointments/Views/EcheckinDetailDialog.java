package epic.mychart.android.library.appointments.Views;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSelectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.EcheckinSelectionDialogViewModel;

/**
 * A dialog fragment that displays echeckin details for a given appointment and forwards
 * the chosen actions to an {@link EcheckinDetailListener}.
 */
public class EcheckinDetailDialog extends AppointmentSelectionDialog {

    /**
     * The view model's items must all be EcheckinDetailViewModel; any other type throws
     * ClassCastException.
     */
    @Override
    public View createItemView(Object viewModel) {
        EcheckinDetailViewModel model = (EcheckinDetailViewModel)viewModel;
        return createDetailView(model);
    }

    /**
     * Sends the base-typed call to the echeckin overload, so video and check-in events are bound.
     * The cast fails for other model types.
     */
    @Override
    public void bindViewModel(AppointmentSelectionViewModel viewModel){
        bindViewModel((EcheckinSelectionDialogViewModel)viewModel);
    }

    /**
     * An interface for forwarding the actions chosen with the given appointment details
     */
    public interface EcheckinDetailListener extends DismissListener {
        /**
         * Called when directions should occur with the given appointment
         * @param appointment The appointment from which directions should occur
         */
        void onDirectionsAction(Appointment appointment);

        /**
         * Called when checking in for an appointment should occur with the given appointment
         * @param appointment The appointment from which checking in should occur
         */
        void onCheckinAction(Appointment appointment);
    }

    // The listener
    private EcheckinDetailListener listener;

    /**
     * Creates new instance of this fragment with the given Appointment details to be displayed and a {@link EcheckinDetailListener} listener to pass the request to.
     * @param appointment The Appointment with the details to be displayed
     * @param listener The {@link EcheckinDetailListener} listener to pass the request to.
     * @return A fully initialized {@link EcheckinDetailDialog}
     */
    public static EcheckinDetailDialog newInstance(Appointment appointment, EcheckinDetailListener listener){
        final EcheckinDetailDialog fragment = new EcheckinDetailDialog();

        // Set any arguments...
        Bundle args = createArguments(appointment);
        fragment.setArguments(args);

        // Set listener
        fragment.setListener(listener);

        return fragment;
    }

    /**
     * Constructs a EcheckinDetailDialog
     */
    public EcheckinDetailDialog(){
        super(new EcheckinSelectionDialogViewModel());
    }

    /**
     * Binds this view fragment to a view model
     *
     * @param echeckinSelectionDialogViewModel The view model to bind
     */
    public void bindViewModel(final EcheckinSelectionDialogViewModel echeckinSelectionDialogViewModel){
        super.bindViewModel(echeckinSelectionDialogViewModel);
        // videoEvents are forwarded to onDirectionsAction. Null appointments and a missing
        // listener are ignored.
        echeckinSelectionDialogViewModel.videoEvents.bind(EcheckinDetailDialog.this, new IPEEventInfoListener<EcheckinDetailDialog, Appointment>() {
            @Override
            public void onEvent(EcheckinDetailDialog source, Appointment arg) {
                EcheckinDetailListener echeckinListener = listener;
                if (echeckinListener != null && arg != null){
                    echeckinListener.onDirectionsAction(arg);
                }
            }
        });
        // checkinEvents are forwarded to onCheckinAction, with the same null checks.
        echeckinSelectionDialogViewModel.checkinEvents.bind(EcheckinDetailDialog.this, new IPEEventInfoListener<EcheckinDetailDialog, Appointment>() {
            @Override
            public void onEvent(EcheckinDetailDialog source, Appointment arg) {
                EcheckinDetailListener echeckinListener = listener;
                if (echeckinListener != null && arg != null){
                    echeckinListener.onCheckinAction(arg);
                }
            }
        });
    }

    /**
     * Sets the given dismissal listener with this instance
     * @param listener The listener to be set
     */
    public void setListener(EcheckinDetailListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public DismissListener getListener() {
        return listener;
    }

    /**
     * Creates a view for a given view model row
     * @param viewModel The view model
     * @return The corresponding echeckin detail view
     */
    public View createDetailView(EcheckinDetailViewModel viewModel){
        EcheckinDetailView view = new EcheckinDetailView(getContext());
        view.setViewModel(viewModel);
        return view;
    }

}
