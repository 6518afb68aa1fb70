package epic.mychart.android.library.appointments.Views;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSelectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopaySelectionDialogViewModel;

/**
 * A dialog fragment that displays copay details for a given appointment and forwards
 * selections to a {@link CopayDetailListener}
 */
public class CopayDetailDialog extends AppointmentSelectionDialog {

    /**
     * The view model's items must all be CopayDetailViewModel; any other type throws
     * ClassCastException.
     */
    @Override
    public View createItemView(Object viewModel) {
        CopayDetailViewModel model = (CopayDetailViewModel)viewModel;
        return createDetailView(model);
    }

    /**
     * Sends the base-typed call to the copay overload, so the copay events are bound. The cast
     * fails if the model is of any other type.
     */
    @Override
    public void bindViewModel(AppointmentSelectionViewModel viewModel) {
        bindViewModel((CopaySelectionDialogViewModel)viewModel);
    }

    /**
     * An interface for forwarding when a copay detail selection occurs with the given appointment details
     */
    public interface CopayDetailListener extends DismissListener{
        /**
         * Called when details should occur with the given appointment
         * @param appointment The appointment from which detail should occur
         */
        void onDetailsSelected(Appointment appointment);
    }

    // The listener
    private CopayDetailListener listener;

    /**
     * Creates new instance of this fragment with the given Appointment details to be displayed and a {@link CopayDetailListener} listener to pass the request to.
     * @param appointment The Appointment with the details to be displayed
     * @param listener The {@link CopayDetailListener} listener to pass the request to.
     * @return A fully initialized {@link CopayDetailDialog}
     */
    public static CopayDetailDialog newInstance(Appointment appointment, CopayDetailListener listener){
        final CopayDetailDialog fragment = new CopayDetailDialog();

        // Set any arguments...
        Bundle args = createArguments(appointment);
        fragment.setArguments(args);

        // Set listener
        fragment.setListener(listener);

        return fragment;
    }

    /**
     * Constructs a CopayDetailDialog
     */
    public CopayDetailDialog(){
        super(new CopaySelectionDialogViewModel());
    }

    /**
     * Binds this view fragment to a view model
     *
     * @param copayDetailViewModel The view model to bind
     */
    public void bindViewModel(final CopaySelectionDialogViewModel copayDetailViewModel){
        super.bindViewModel(copayDetailViewModel);
        copayDetailViewModel.navigationEvent.bind(CopayDetailDialog.this, new IPEEventInfoListener<CopayDetailDialog, Appointment>() {
            @Override
            public void onEvent(CopayDetailDialog source, Appointment arg) {
                // Copied into a local variable, so the null check and the call use the same
                // reference.
                CopayDetailListener copayListener = listener;
                if (copayListener != null && arg != null){
                    copayListener.onDetailsSelected(arg);
                }
            }
        });
    }

    /**
     * Sets the given dismissal listener with this instance
     * @param listener The listener to be set
     */
    public void setListener(CopayDetailListener listener){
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
     * @return The corresponding copay detail view
     */
    public View createDetailView(CopayDetailViewModel viewModel){
        CopayDetailView view = new CopayDetailView(getContext());
        view.setCopayDetailViewModel(viewModel);
        return view;
    }
}
