/*
 * Maps each item that can appear among an appointment's get-ready items to three answers: a check
 * over an AppointmentFlagsViewModel that decides whether the item shows, the ItemViewModel
 * subclass that backs it, and the OfferViewModelReceiver view that renders it. The enum keeps no
 * state, and each constant supplies all three answers through its own overrides. Every constant's
 * check is a static method on the same class it returns as its item view model, so an item's
 * eligibility and its data come from one class. Callers receive Class objects and build the
 * instances themselves.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.Views.AppointmentArrivalDetailView;
import epic.mychart.android.library.appointments.Views.CompositePatientInstructionsView;
import epic.mychart.android.library.appointments.Views.ConfirmationDetailView;
import epic.mychart.android.library.appointments.Views.CopayDetailView;
import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.EcheckinDetailView;
import epic.mychart.android.library.appointments.Views.HardwareTestView;
import epic.mychart.android.library.appointments.Views.OfferViewModelReceiver;
import epic.mychart.android.library.appointments.Views.PatientInstructionView;
import epic.mychart.android.library.appointments.Views.QuestionnairesSectionView;
import epic.mychart.android.library.appointments.Views.VisitGuideDetailView;

/**
 * Unlike FutureDetailsSectionType, these checks read an AppointmentFlagsViewModel rather than an
 * AppointmentHolder. values() yields constants in declaration order, so moving one changes any
 * order a caller derives from it. The abstract methods force a new constant to override all three.
 */
public enum GetReadyItemType {
    ECHECKIN {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            return EcheckinDetailViewModel.isEligibleEvent(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return EcheckinDetailViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            return EcheckinDetailView.class;
        }
    },
    CONFIRMATION {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            return AppointmentConfirmViewModel.isConfirmEligible(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return AppointmentConfirmViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            return ConfirmationDetailView.class;
        }
    },
    COPAY {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            return CopayDetailViewModel.hasCopayActions(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return CopayDetailViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            return CopayDetailView.class;
        }
    },
    QUESTIONNAIRES {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            return AppointmentGroup.canShowCards(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            // AppointmentGroup is returned where an ItemViewModel subclass is required, so it must
            // extend ItemViewModel for this to compile. Its canShowCards check is also what gates
            // the item.
            return AppointmentGroup.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            // Here the view class is named as a section while the constant is an item. It still
            // has to extend OfferViewModelReceiver to satisfy the return type.
            return QuestionnairesSectionView.class;
        }
    },
    CUSTOM_FEATURES {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            return AppointmentFeaturesViewModel.hasContextualFeatures(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return AppointmentFeaturesViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            return CustomFeatureSectionView.class;
        }
    },
    VISIT_GUIDE {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            return VisitGuideViewModel.canShowVisitGuide(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return VisitGuideViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            return VisitGuideDetailView.class;
        }
    },
    HELLO_PATIENT {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            return HelloPatientViewModel.isHelloPatientEligible(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return HelloPatientViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            return AppointmentArrivalDetailView.class;
        }
    },
    PATIENT_INSTRUCTIONS {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            // PATIENT_INSTRUCTIONS and COMPOSITE_INSTRUCTIONS are checked on their own by
            // different classes, and nothing here stops both from showing for the same flags. Any
            // exclusivity between them has to come from those checks.
            return AppointmentInstructionsViewModel.hasInstructions(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return AppointmentInstructionsViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            return PatientInstructionView.class;
        }
    },
    COMPOSITE_INSTRUCTIONS {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            return FutureInstructionsViewModel.isInstructionsEligible(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return FutureInstructionsViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            return CompositePatientInstructionsView.class;
        }
    },
    HARDWARE_TEST {
        @Override
        public boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data) {
            return HardwareTestViewModel.canShowHardwareTest(data);
        }

        @NonNull
        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass() {
            return HardwareTestViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends OfferViewModelReceiver> getItemViewClass() {
            return HardwareTestView.class;
        }
    };

    /**
     * Returns true when the item belongs in the list for these flags. The flags object is
     * annotated non-null, and no constant here guards its fields itself; that is left to each
     * delegate.
     */
    public abstract boolean shouldDisplayItem(@NonNull AppointmentFlagsViewModel data);

    /**
     * Each override returns the class that supplies the item's data, and the bound keeps every
     * item model an ItemViewModel.
     */
    @NonNull
    public abstract Class<? extends ItemViewModel> getItemViewModelClass();

    /**
     * Unlike FutureDetailsSectionType, no two constants here return the same view class, so each
     * view class identifies exactly one item.
     */
    @NonNull
    public abstract Class<? extends OfferViewModelReceiver> getItemViewClass();
}
