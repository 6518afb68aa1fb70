/*
 * Displays a single text label for a cancelled appointment, filled from the cancellation prompt of
 * a CancelledViewModel. The label is built once at construction and bound again whenever
 * setViewModel receives that model type.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.CancelledViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A view that displays whether an appointment is cancelled.
 *
 */
public class CancelledIndicatorView extends FrameLayout implements SectionViewModelReceiver {

    ///
    // Private vars
    ///

    private TextView statusText;

    ///
    // Initialization
    ///

    @Keep
    public CancelledIndicatorView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CancelledIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CancelledIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The inflated layout root is the label itself
        View root = View.inflate(getContext(), R.layout.wp_cancelled_indicator_view, null);
        // The layout is inflated without a parent, so its root comes back unattached and is added
        // below with explicit params; the cast relies on that root being a TextView.
        this.statusText = (TextView) root;

        // Full width, with height wrapping the text.
        this.addView(root, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    ///
    // Setting the view model
    ///

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        // Other model types are ignored, and the label keeps its last text.
        if (!(viewModel instanceof CancelledViewModel)) {
            return; // not the right viewModel
        }

        final CancelledViewModel cancelledViewModel = (CancelledViewModel) viewModel;
        // Old bindings are dropped first so a reused indicator stops following a previous model.
        PEBindingManager.removeBindingsFromObserver(this);
        cancelledViewModel.cancellationPrompt.bindAndFire(
                this,
                new IPEChangeEventListener<CancelledIndicatorView, DisplayText>() {
                    @Override
                    public void onChange(CancelledIndicatorView cancelledIndicatorView, DisplayText oldText, DisplayText newText) {
                        // Calls TextView.setText directly, so a null prompt clears the label.
                        getStatusText(cancelledIndicatorView).setText(newText == null ? null : newText.resolveCharSequence(cancelledIndicatorView.getContext()));
                    }
                }
        );
    }

    /**
     * Lets the listener reach the label of the view it is given.
     */
    static TextView getStatusText(CancelledIndicatorView cancelledIndicatorView) {
        return cancelledIndicatorView.statusText;
    }

}
