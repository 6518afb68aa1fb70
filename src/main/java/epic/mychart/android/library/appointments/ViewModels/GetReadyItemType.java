package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.Views.AppointmentArrivalDetailView;
import epic.mychart.android.library.appointments.Views.CompositePatientInstructionsView;
import epic.mychart.android.library.appointments.Views.ConfirmationDetailView;
import epic.mychart.android.library.appointments.Views.CopayDetailView;
import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.EcheckinDetailView;
import epic.mychart.android.library.appointments.Views.HardwareTestView;
import epic.mychart.android.library.appointments.Views.ItemView;
import epic.mychart.android.library.appointments.Views.PatientInstructionView;
import epic.mychart.android.library.appointments.Views.QuestionnairesSectionView;
import epic.mychart.android.library.appointments.Views.VisitGuideDetailView;

/**
 * Each constant ties one item in the get-ready section to a display check, a view model class and
 * a view class. The code here does not depend on declaration order, but values() returns items in
 * this order. Reordering constants changes that order, and so does anything stored by ordinal().
 */
public enum GetReadyItemType {
    ECHECKIN {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            // The display rule lives in a static method on the view model class, so each item type
            // owns the decision about its own visibility.
            return EcheckinDetailViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return EcheckinDetailViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            return EcheckinDetailView.class;
        }
    },
    CONFIRMATION {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            return ConfirmationDetailViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return ConfirmationDetailViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            return ConfirmationDetailView.class;
        }
    },
    COPAY {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            return CopayDetailViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return CopayDetailViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            return CopayDetailView.class;
        }
    },
    QUESTIONNAIRES {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            return QuestionnairesViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return QuestionnairesViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            // Here the view class is named as a section while the constant is an item. It still
            // has to extend ItemView to satisfy the return type.
            return QuestionnairesSectionView.class;
        }
    },
    CUSTOM_FEATURES {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            return CustomFeaturesViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return CustomFeaturesViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            return CustomFeatureSectionView.class;
        }
    },
    VISIT_GUIDE {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            return VisitGuideViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return VisitGuideViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            return VisitGuideDetailView.class;
        }
    },
    /**
     * HELLO_PATIENT pairs HelloPatientViewModel with AppointmentArrivalDetailView, so the
     * constant, view model and view names do not line up.
     */
    HELLO_PATIENT {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            return HelloPatientViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return HelloPatientViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            return AppointmentArrivalDetailView.class;
        }
    },
    PATIENT_INSTRUCTIONS {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            return PatientInstructionViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return PatientInstructionViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            return PatientInstructionView.class;
        }
    },
    /**
     * PATIENT_INSTRUCTIONS and COMPOSITE_INSTRUCTIONS are separate item types, each with its own
     * check. Whether both can show for the same data is decided only by those two checks.
     */
    COMPOSITE_INSTRUCTIONS {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            return CompositePatientInstructionsViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return CompositePatientInstructionsViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            return CompositePatientInstructionsView.class;
        }
    },
    HARDWARE_TEST {
        @Override
        public boolean shouldDisplayItem(@NonNull GetReadyItemData data) {
            return HardwareTestViewModel.shouldDisplayItem(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return HardwareTestViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends ItemView> getItemViewClass() {
            return HardwareTestView.class;
        }
    };

    public abstract boolean shouldDisplayItem(@NonNull GetReadyItemData data);

    /**
     * Always returns a class, whatever shouldDisplayItem would return. It must stay consistent
     * with getItemViewClass for the same constant.
     */
    @NonNull
    public abstract Class<? extends ItemViewModel> getItemViewModelClass();

    @NonNull
    public abstract Class<? extends ItemView> getItemViewClass();
}
