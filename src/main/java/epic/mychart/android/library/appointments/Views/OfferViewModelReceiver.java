package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;

/**
 * An interface for views that can receive {@link ItemViewModel} model objects.
 */
public interface OfferViewModelReceiver{
    /**
     * Sets the view model for this view.
     * @param viewModel The view model to set.
     */
    void setViewModel(ItemViewModel viewModel);
}
