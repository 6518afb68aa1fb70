package epic.mychart.android.library.appointments.Views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSelectionViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * An abstract dialog for selecting amongst appointments.  Subclassed to create specific dialogs
 */
public abstract class AppointmentSelectionDialog extends AppCompatDialogFragment {
    // The background data for this view.
    private final AppointmentSelectionViewModel viewModel;
    // The label at the top of the dialog
    private TextView titleLabel;
    // Another label at the top of the dialog
    private TextView subtitleLabel;
    // Layout that acts as a container for each appointments row
    private LinearLayout rowContainer;
    // Loading indicator
    private ProgressBar loadingIndicator;
    // A label for closing the dialog
    private TextView closeButton;

    /**
     * An interface for being told that the dialog view was dismissed
     */
    public interface DismissListener {
        /**
         * Called when the dialog view has been dismissed
         * @param dialogFragment The dismissed fragment
         */
        void onDismissed(AppointmentSelectionDialog dialogFragment);
    }

    /**
     * An abstract method for retrieving the listener for this class.
     * @return The listener, or null if there is none.
     */
    @Nullable
    public abstract DismissListener getListener();


    /**
     * Creates the specialized view for each row of this dialog
     * @param viewModel The view model for the row
     * @return The corresponding view
     */
    public abstract View createItemView(Object viewModel);

    /**
     * Creates a well-formed bundle for instantiating this fragment using appointments as
     * arguments.
     * @param appointment The appointment to display
     * @return A bundle with the given appointments
     */
    public static Bundle createArguments(Appointment appointment){
        // Both this method and onCreateDialog use the same key, so the key string must stay
        // identical in the two places.
        Bundle theBundle = new Bundle();
        theBundle.putParcelable("ComponentAppointmentSelectionDialog.CompositeAppointmentsKey", appointment);
        return theBundle;
    }

    /**
     * Clears the current selection.
     */
    public void clearSelection(){
        // Selection state lives in the view model passed in at construction and kept for the life
        // of the fragment.
        viewModel.reset();
    }

    /**
     * Selects the given appointment.
     * @param appointment The appointment.
     */
    public void selectAppointment(Appointment appointment){
        viewModel.bind(appointment);
    }

    /**
     * Creates an {@link AppointmentSelectionDialog} with the given view model.
     * @param viewModel The view model to use to create this object.
     */
    public AppointmentSelectionDialog(AppointmentSelectionViewModel viewModel){
        // Subclasses pass in their own view model. Their public no-argument constructors let the
        // fragment be recreated by the system.
        this.viewModel = viewModel;
    }

    /**
     * Applies branded styling to the view.
     */
    private void applyTheme() {
        // With no organization theme, the layout colors are kept.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme == null) {
            return;
        }

        titleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        subtitleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        closeButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        // With no activity or arguments, falls back to the default dialog; none of the view fields
        // are set and no bindings are made.
        if (activity == null || args == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.wp_component_appointment_selection_dialog, null);
        titleLabel = contentView.findViewById(R.id.wp_title_label);
        subtitleLabel = contentView.findViewById(R.id.wp_subtitle_label);
        rowContainer = contentView.findViewById(R.id.wp_row_linear_layout);
        loadingIndicator = contentView.findViewById(R.id.wp_loading_indicator);
        closeButton = contentView.findViewById(R.id.wp_close_button);

        applyTheme();

        InstrumentationCallbacks.setOnClickListenerCalled(closeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentSelectionDialog.this.dismiss();
            }
        });

        // A null appointment, including one never set in the bundle, resets the selection instead
        // of binding.
        Appointment compositeAppointment = args.getParcelable("ComponentAppointmentSelectionDialog.CompositeAppointmentsKey");

        // Clears the selection.
        if (compositeAppointment == null){
            viewModel.reset();
        }
        // Selects the appointment.
        else{
            viewModel.bind(compositeAppointment);
        }
        // Called through the virtual method, so the subclass override also binds its own events.
        bindViewModel(viewModel);

        // The content view is the whole dialog; no AlertDialog buttons are added, and closing is
        // done through closeButton.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setView(contentView);
        return alertDialogBuilder.create();
    }

    /**
     * Binds this view fragment to a view model
     *
     * @param detailViewModel The view model to bind
     */
    public void bindViewModel(final AppointmentSelectionViewModel detailViewModel){
        // Remove bindings, to remove any prior view model references.
        PEBindingManager.removeBindingsFromObserver(this);


        detailViewModel.state.bindAndFire(this, new IPEChangeEventListener<AppointmentSelectionDialog, AppointmentSelectionViewModel.SelectionState>() {
            @Override
            public void onChange(AppointmentSelectionDialog source, AppointmentSelectionViewModel.SelectionState oldState, AppointmentSelectionViewModel.SelectionState newState) {
                // The state can change after the fragment is detached; with no context there is
                // nothing to draw.
                if (newState == null || source.getContext() == null){
                    return;
                }

                TextViewUtil.setText(source.titleLabel, newState.getTitleText(source.getContext()));
                TextViewUtil.setText(source.subtitleLabel, newState.getSubtitleText(source.getContext()));
                // Rows are rebuilt from scratch on each state change.
                source.rowContainer.removeAllViews();

                boolean nonInitialItemSeen = false;
                for(Object item: newState.getItems()){

                    // Adds the separator if this is the second or later row
                    if (nonInitialItemSeen && source.getActivity() != null) {
                        View separator = source.getActivity().getLayoutInflater().inflate(R.layout.wp_thin_separator, null);
                        source.rowContainer.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(source.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                    }

                    // Adds the row
                    View rowView = source.createItemView(item);
                    LinearLayout.LayoutParams rowViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weight 1 for every row, so rows share any extra height in the container
                    // equally.
                    rowViewParam.weight = 1;
                    source.rowContainer.addView(rowView, rowViewParam);
                    nonInitialItemSeen = true;
                }

                // The flag selects between showing the loading indicator and showing the rows;
                // exactly one of them is visible.
                if (newState.isExpanded()){
                    source.loadingIndicator.setVisibility(View.VISIBLE);
                    source.rowContainer.setVisibility(View.GONE);
                }
                else{
                    source.loadingIndicator.setVisibility(View.GONE);
                    source.rowContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        // The listener is notified after the base dismissal handling has run.
        super.onDismiss(dialog);
        DismissListener listener = getListener();
        if (listener != null){
            listener.onDismissed(this);
        }
    }

    @Override
    public void onPause() {
        // Every lifecycle override reports to the instrumentation callbacks before calling the
        // base method.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
