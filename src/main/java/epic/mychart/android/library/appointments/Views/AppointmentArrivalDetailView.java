/*
 * Shows a future-appointment detail item and, when its view model is a HelloPatientViewModel,
 * routes action clicks to that model's listener.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.ViewModels.HelloPatientViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;

/**
 * A detail item view that forwards action clicks to its arrival view model.
 *
 */
public class AppointmentArrivalDetailView extends FutureDetailItemView implements ActionClickable {
    /**
     * Set only when setViewModel receives a HelloPatientViewModel; while it is null, action clicks
     * do nothing.
     */
    private HelloPatientViewModel arrivalViewModel;

    @Keep
    public AppointmentArrivalDetailView(Context context) {
        super(context);

    }

    public AppointmentArrivalDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointmentArrivalDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onActionClick() {
        if (arrivalViewModel != null) {
            arrivalViewModel.notifyListener();
        }
    }

    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel) {
        super.setViewModel(viewModel);


        // Any other model type still reaches the superclass but leaves the earlier arrival
        // reference in place rather than clearing it.
        if(viewModel instanceof HelloPatientViewModel) {
            arrivalViewModel = (HelloPatientViewModel) viewModel;
        }
    }
}
