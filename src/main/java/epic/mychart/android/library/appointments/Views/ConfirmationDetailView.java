package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.ViewModels.AppointmentConfirmViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;

/**
 * View Component to handle the display for confirmation.
 */
public class ConfirmationDetailView extends FutureDetailItemView {
    private AppointmentConfirmViewModel confirmationViewModel;

    /**
     * Constructor for ConfirmationDetailView, do not call.
     * @param context Context
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public ConfirmationDetailView(Context context) {
        super(context);
    }

    /**
     * Constructor for ConfirmationDetailView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public ConfirmationDetailView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Constructor for ConfirmationDetailView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public ConfirmationDetailView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the base click handling first, then forwards to the confirmation model when one has
     * been set.
     */
    @Override
    public void onActionClick() {
        super.onActionClick();
        // Read into a local so the null check and the call see the same reference.
        AppointmentConfirmViewModel viewModel = confirmationViewModel;

        if (viewModel != null) {
            viewModel.onButtonClicked();
        }
    }

    /**
     * Keeps the typed model only when the generic one matches; otherwise the previous typed model
     * stays and clicks keep going to it.
     */
    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel) {
        super.setViewModel(viewModel);
        if (viewModel instanceof AppointmentConfirmViewModel) {
            this.confirmationViewModel = (AppointmentConfirmViewModel)viewModel;
        }
    }
}
