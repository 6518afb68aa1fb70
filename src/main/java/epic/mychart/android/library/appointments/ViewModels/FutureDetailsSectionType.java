/*
 * Maps each section of a future appointment's details screen to three answers: whether an
 * AppointmentHolder should show the section, which AppointmentCellViewModel subclass supplies its
 * data, and which SectionViewModelReceiver view renders it. The enum holds no fields, and each
 * constant answers through its own overrides of the three abstract methods. Every constant except
 * USER_INITIATED_ARRIVAL hands its visibility check to a static method on the same class it names
 * as its view model, so eligibility rules sit beside the model they gate. Only Class objects come
 * back, so creating and binding the model and view instances happens in the caller.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.Utilities.AppointmentUtil;
import epic.mychart.android.library.appointments.Views.BannerView;
import epic.mychart.android.library.appointments.Views.BarcodeView;
import epic.mychart.android.library.appointments.Views.CancelledIndicatorView;
import epic.mychart.android.library.appointments.Views.CaseSectionView;
import epic.mychart.android.library.appointments.Views.ComponentVisitSectionView;
import epic.mychart.android.library.appointments.Views.FutureDetailsHeaderView;
import epic.mychart.android.library.appointments.Views.GetReadySectionView;
import epic.mychart.android.library.appointments.Views.InpatientDetailsView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.ProviderDepartmentView;
import epic.mychart.android.library.appointments.Views.SectionViewModelReceiver;
import epic.mychart.android.library.appointments.Views.TelehealthVisitModeBannerView;
import epic.mychart.android.library.appointments.Views.TimeAndWaitListView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentArrivalView;
import epic.mychart.android.library.appointments.Views.VideoVisitBannerView;
import epic.mychart.android.library.appointments.Views.VideoVisitQueueTimeView;

/**
 * values() returns constants in declaration order, so any caller that walks values() to lay out
 * sections visits them in this order, and moving a constant changes that order and every later
 * ordinal(). Because the three methods are abstract, a new constant compiles only if its body
 * overrides all of them.
 */
public enum FutureDetailsSectionType {
    CANCELLED_INDICATOR {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            // The cancelled indicator's visibility comes from
            // CancelledViewModel.canRequestCancellation, the same class that
            // getSectionViewModelClass returns as this section's model.
            return CancelledViewModel.canRequestCancellation(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return CancelledViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return CancelledIndicatorView.class;
        }
    },
    HEADER {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return AppointmentDetailsViewModel.isVisible(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return AppointmentDetailsViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return FutureDetailsHeaderView.class;
        }
    },
    VIDEO_VISIT {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            // VideoVisitBannerViewModel2 and the VideoVisitBannerViewModel used by ECHECKIN_BANNER
            // are separate classes, and each gates and backs only its own section, so changing
            // one's eligibility check leaves the other section alone.
            return VideoVisitBannerViewModel2.isVideoVisitEligible(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return VideoVisitBannerViewModel2.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return VideoVisitBannerView.class;
        }
    },
    VISIT_MODE {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return VideoVisitModeViewModel.isVisitModeSupported(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return VideoVisitModeViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return TelehealthVisitModeBannerView.class;
        }
    },
    WAIT_LIST_OFFER {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return LinkedOfferViewModel.hasActiveOffer(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return LinkedOfferViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return LinkedOfferView.class;
        }
    },
    BARCODE {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return BarcodeViewModel.canShowBarcode(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return BarcodeViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return BarcodeView.class;
        }
    },
    TIME_AND_WAIT_LIST {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return AppointmentActionsViewModel.isEligible(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return AppointmentActionsViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return TimeAndWaitListView.class;
        }
    },
    INPATIENT {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            // Each predicate is evaluated on its own and nothing in the enum makes sections
            // exclusive, so a holder that passes both this location check and
            // PROVIDER_DEPARTMENT's hasLocationInfo qualifies for both sections.
            return AppointmentViewModel.hasValidLocation(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return AppointmentViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return InpatientDetailsView.class;
        }
    },
    PROVIDER_DEPARTMENT {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return AppointmentLocationViewModel.hasLocationInfo(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return AppointmentLocationViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return ProviderDepartmentView.class;
        }
    },
    CASES {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return CaseSectionViewModel.hasSurgicalCases(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return CaseSectionViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return CaseSectionView.class;
        }
    },
    GET_READY {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return GetReadyViewModel.hasGetReadyItems(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return GetReadyViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return GetReadySectionView.class;
        }
    },
    COMPONENT_APPOINTMENTS {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return VisitListViewModel.isMultiVisit(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return VisitListViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return ComponentVisitSectionView.class;
        }
    },
    USER_INITIATED_ARRIVAL {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            // This is the only predicate that reads the holder directly instead of handing it to a
            // view model. A null appointment returns false at once, so from here
            // AppointmentUtil.isUserInitiatedArrivalAvailable is only reached with a non-null
            // appointment.
            if (data.appointment == null) {
                return false;
            }

            return AppointmentUtil.isUserInitiatedArrivalAvailable(data.appointment);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            // Unlike the other constants, the model class named here is not the one consulted by
            // shouldDisplaySection above. Eligibility for this section lives in the null check and
            // AppointmentUtil, not in ArrivalBannerViewModel.
            return ArrivalBannerViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return UpcomingAppointmentArrivalView.class;
        }
    },
    VIDEO_VISIT_QUEUE_TIME {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return VideoVisitQueueTimeViewModel.hasQueueTime(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return VideoVisitQueueTimeViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return VideoVisitQueueTimeView.class;
        }

    },
    ECHECKIN_BANNER {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            return VideoVisitBannerViewModel.isBannerEligible(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return VideoVisitBannerViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            // ECHECKIN_BANNER and JUST_SCHEDULED_BANNER both render with BannerView, so the view
            // class alone cannot tell these two sections apart; the view model class or the
            // constant itself does.
            return BannerView.class;
        }
    },
    JUST_SCHEDULED_BANNER {
        @Override
        public boolean shouldDisplaySection(@NonNull AppointmentHolder data) {
            // Both banner models offer a static isBannerEligible, but on different classes, so
            // each banner's visibility is decided separately from the other's.
            return JustScheduledBannerViewModel.isBannerEligible(data);
        }

        @NonNull
        @Override
        public Class<? extends AppointmentCellViewModel> getSectionViewModelClass() {
            return JustScheduledBannerViewModel.class;
        }

        @NonNull
        @Override
        public Class<? extends SectionViewModelReceiver> getSectionViewClass() {
            return BannerView.class;
        }
    };

    /**
     * Every override must return a non-null class that implements SectionViewModelReceiver; a view
     * outside that type cannot be returned here.
     */
    @NonNull
    public abstract Class<? extends SectionViewModelReceiver> getSectionViewClass();

    /**
     * The bound keeps each section's model inside the AppointmentCellViewModel hierarchy, so any
     * section's model can be handled through that supertype.
     */
    @NonNull
    public abstract Class<? extends AppointmentCellViewModel> getSectionViewModelClass();

    /**
     * Returns true when the section belongs on screen for this holder. The holder itself is
     * annotated non-null, but its inner fields are not covered by that: only
     * USER_INITIATED_ARRIVAL checks one, and the other constants leave that to their delegates.
     */
    public abstract boolean shouldDisplaySection(@NonNull AppointmentHolder data);
}
