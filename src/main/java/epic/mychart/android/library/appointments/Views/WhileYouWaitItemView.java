package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.FeaturesUpdatable;

/**
 * An interface implemented by the item view classes that
 * {@link epic.mychart.android.library.appointments.ViewModels.WhileYouWaitItemType} refers to.
 * {@link WhileYouWaitSectionView} creates them by reflection through a constructor that takes a single Context.
 */
public interface WhileYouWaitItemView {
    /**
     * Called only with a non-null model; entries without a model are hidden instead.
     */
    void setViewModel(FeaturesUpdatable viewModel);
}
