/*
 * Renders one surgical case as an optional header, a list of procedure rows with thin separators
 * between them, and an optional notice. The constructors inflate the case layout and cache the
 * header, the procedure container and the instructions view. setViewModel hides the header or the
 * notice when its value is null, and rebuilds the procedure rows from scratch on every call.
 * CaseSectionView creates one of these per case and calls setViewModel once on it.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentInstructionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.CaseProcedureViewModel;
import epic.mychart.android.library.appointments.ViewModels.SurgicalCaseViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.util.List;

/**
 * A <code>LinearLayout</code> that displays a SurgicalCaseViewModel.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class CaseView extends LinearLayout
{
    private SectionHeaderView headerView;
    private LinearLayout proceduresContainer;
    private PatientInstructionView instructionsView;

    @Keep
    public CaseView(Context context)
    {
        super(context);
        initViews();
    }

    public CaseView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public CaseView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.wp_apt_future_appointment_surgical_case, this);

        headerView = findViewById(R.id.wp_header_view);
        proceduresContainer = findViewById(R.id.wp_procedures_container);
        instructionsView = findViewById(R.id.wp_instructions_view);
    }

    /**
     * Displays the given <code>SurgicalCaseViewModel</code>.
     *
     * @param viewModel The <code>SurgicalCaseViewModel</code>
     */
    public void setViewModel(@NonNull SurgicalCaseViewModel viewModel)
    {
        // A null title hides the header with GONE. Otherwise the header is made visible again,
        // which matters when a view that was bound before is bound again.
        SectionHeaderViewModel header = viewModel.getTitle();
        if (header == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerView.setViewModel(header);
        }

        // Clearing the container first makes a repeated setViewModel call replace the procedure
        // rows instead of appending to them.
        proceduresContainer.removeAllViews();
        List<CaseProcedureViewModel> procedureViewModels = viewModel.getProcedures();
        // A null procedure list leaves the container empty.
        if (procedureViewModels != null) {
            // isFirst places a separator only between rows. Three procedures give row, separator,
            // row, separator, row, which is five children.
            boolean isFirst = true;
            for (CaseProcedureViewModel model : procedureViewModels) {
                if (!isFirst) {
                    View separator = View.inflate(getContext(), R.layout.wp_thin_separator, null);
                    // getDimension returns the separator height in pixels as a float, and
                    // Math.round turns it into an int height. The width fills the container.
                    proceduresContainer.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            Math.round(getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                }

                CaseProcedureView procedureView = new CaseProcedureView(getContext());
                procedureView.setViewModel(model);
                proceduresContainer.addView(procedureView);

                isFirst = false;
            }
        }

        // The notice follows the same rule as the header: GONE when null, otherwise made visible
        // and bound.
        AppointmentInstructionsViewModel notice = viewModel.getNotice();
        if (notice == null) {
            instructionsView.setVisibility(View.GONE);
        } else {
            instructionsView.setVisibility(View.VISIBLE);
            instructionsView.setViewModel(notice);
        }
    }
}
