/*
 * Shows a header label above a vertical list of patient instruction rows, both driven by a
 * FutureInstructionsViewModel. Each constructor inflates the layout into this LinearLayout and
 * looks up the two child views. setViewModel then binds the model's header title and instruction
 * list to those views. Each time the list value changes, the container is emptied and rebuilt with
 * one PatientInstructionView per item, so row views are not reused across updates.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentInstructionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureInstructionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.List;

/**
 * View Component for CompositePatientInstructionsView representing a header and a list of patient instructions.
 */
public class CompositePatientInstructionsView extends LinearLayout implements OfferViewModelReceiver {
    /**
     * Code-only constructor. Like the layout constructors, it runs initViews before any
     * setViewModel call, because the listeners below dereference headerLabel and
     * instructionsLayout.
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public CompositePatientInstructionsView(Context context) {
        super(context);
        initViews();
    }

    private TextView headerLabel;
    private LinearLayout instructionsLayout;

    /**
     * Method to initialize all relevant views to give their proper identifiers.
     */
    private void initViews()  {
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the findViewById calls below search them.
        View.inflate(getContext(), R.layout.wp_composite_patient_instructions_view, this);
        headerLabel = (TextView)findViewById(R.id.wp_header_label);
        instructionsLayout = (LinearLayout)findViewById(R.id.wp_instructions_linear_layout);
    }

    /**
     * Constructor for CompositePatientInstructionsView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public CompositePatientInstructionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Constructor for CompositePatientInstructionsView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public CompositePatientInstructionsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Ignores any view model that is not a FutureInstructionsViewModel, leaving earlier
     * bindings in place.
     */
    @Override
    public void setViewModel(@NonNull final ItemViewModel viewModel) {
        if (!(viewModel instanceof FutureInstructionsViewModel)) {
            return;
        }
        final FutureInstructionsViewModel instructionsViewModel = (FutureInstructionsViewModel)viewModel;
        // Bindings held by this view are cleared before new ones are made, so a view given a
        // second model does not keep updating for the first.
        PEBindingManager.removeBindingsFromObserver(this);
        instructionsViewModel.headerTitle.bindAndFire(this, new IPEChangeEventListener<CompositePatientInstructionsView, DisplayText>() {
            @Override
            public void onChange(CompositePatientInstructionsView view, DisplayText previousVal, DisplayText newVal) {
                // A null title clears the label rather than leaving the old text in place.
                view.headerLabel.setText(newVal == null ? null : newVal.resolveString(view.getContext()));
            }
        });
        instructionsViewModel.instructionItems.bindAndFire(this, new IPEChangeEventListener<CompositePatientInstructionsView, List<AppointmentInstructionsViewModel>>() {
            @Override
            public void onChange(CompositePatientInstructionsView view, List<AppointmentInstructionsViewModel> previousVal, List<AppointmentInstructionsViewModel> newVal) {
                // Rows from the previous list are dropped first, so both a null list and an empty
                // list leave the container with no rows.
                view.instructionsLayout.removeAllViews();
                if (newVal != null) {
                    LinearLayout.LayoutParams layoutParams;
                    // Rows are added in list order, so the display order matches the model's
                    // order.
                    for (AppointmentInstructionsViewModel instructionsViewModel : newVal) {
                        PatientInstructionView instructionView = new PatientInstructionView(view.getContext());
                        instructionView.setViewModel(instructionsViewModel);
                        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        // The dimension is a float in pixels, and rounding turns it into the int
                        // margin, for example 15.5 becomes 16. Every row, including the first,
                        // gets this top margin.
                        layoutParams.topMargin = Math.round(view.getContext().getResources().getDimension(R.dimen.wp_general_margin));
                        instructionView.clearPadding();
                        view.instructionsLayout.addView(instructionView, layoutParams);
                    }
                }
            }
        });
    }
}
