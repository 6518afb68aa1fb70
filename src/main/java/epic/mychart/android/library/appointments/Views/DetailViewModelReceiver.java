package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;

/**
 * An interface for views that can receive {@link AppointmentBannerListener} model objects.
 */
public interface DetailViewModelReceiver{
    /**
     * Sets the view model for this view.
     * @param viewModel The view model to set.
     */
    void setViewModel(AppointmentBannerListener viewModel);
}
