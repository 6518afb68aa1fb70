package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;

/**
 * An interface for views that can receive {@link AppointmentCellViewModel} model objects.
 */
public interface SectionViewModelReceiver{
    /**
     * Sets the view model for this view.
     * @param viewModel The view model to set.
     */
    void setViewModel(AppointmentCellViewModel viewModel);
}
