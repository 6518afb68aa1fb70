package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitItemView;

/**
 * Each constant ties one while-you-wait item to a display check, a view model class and a view
 * class. WhileYouWaitManager and WhileYouWaitSectionView create both classes by reflection.
 */
public enum WhileYouWaitItemType {
    CUSTOM_FEATURES {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFeaturesItem data) {
            return AppointmentFeaturesViewModel.hasFeatures(data);
        }

        @NonNull
        @Override
        public Class<? extends FeaturesUpdatable> getItemViewModelClass() {
            return AppointmentFeaturesViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends WhileYouWaitItemView> getItemViewClass() {
            return CustomFeatureSectionView.class;
        }
    };

    public abstract boolean shouldDisplayItem(@NonNull AppointmentFeaturesItem data);

    @NonNull
    public abstract Class<? extends FeaturesUpdatable> getItemViewModelClass();

    @NonNull
    public abstract Class<? extends WhileYouWaitItemView> getItemViewClass();
}
