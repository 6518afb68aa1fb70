/*
 * Ties each kind of row in the appointment list to a fixed view-type number, the view class that
 * draws it and the view-model class that feeds it. An adapter can go from a view model to its
 * constant with typeForItemViewModel, read intValue() as the view type, and later turn that number
 * back into the constant with get to find the view class. Both lookups scan the constants in
 * declaration order and return null when nothing matches.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.Views.DetailViewModelReceiver;
import epic.mychart.android.library.appointments.Views.AppointmentRequestItemView;
import epic.mychart.android.library.appointments.Views.BannerView;
import epic.mychart.android.library.appointments.Views.FooterSpacerItemView;
import epic.mychart.android.library.appointments.Views.FutureAppointmentItemView;
import epic.mychart.android.library.appointments.Views.GenericMessageItemView;
import epic.mychart.android.library.appointments.Views.InactiveOfferView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.LoadMoreItemView;
import epic.mychart.android.library.appointments.Views.LoadingItemView;
import epic.mychart.android.library.appointments.Views.PastAppointmentItemView;
import epic.mychart.android.library.appointments.Views.StandAloneOfferView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentItemView;
import epic.mychart.android.library.appointments.Views.VisitGuideItemView;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

/**
 * Appointment List Item type
 */

public enum AppointmentListItemType {
    /**
     * Constructor arguments run from 0 to 13 in declaration order with no repeats, so each number
     * maps back to exactly one constant through get(int).
     */
    VISIT_GUIDE(0){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return VisitGuideItemView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return VisitGuideItemViewModel.class;
        }
    },
    UPCOMING_APPOINTMENT(1){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return UpcomingAppointmentItemView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return UpcomingAppointmentItemViewModel.class;
        }
    },
    FUTURE_APPOINTMENT(2){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return FutureAppointmentItemView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return AppointmentItemViewModel.class;
        }
    },
    PAST_APPOINTMENT(3){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return PastAppointmentItemView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return PastAppointmentCellViewModel.class;
        }
    },
    STANDALONE_OFFER(4){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return StandAloneOfferView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return AutoWaitListItemViewModel.class;
        }
    },
    LINKED_OFFER(5){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return LinkedOfferView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return LinkedOfferViewModel.class;
        }
    },
    INACTIVE_OFFER(6){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return InactiveOfferView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return InactiveWaitListItemViewModel.class;
        }
    },
    LOADING(7){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return LoadingItemView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return VisitViewModelMarker.class;
        }
    },
    LOAD_MORE(8){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return LoadMoreItemView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return ViewModelNotifier.class;
        }
    },
    GENERIC_MESSAGE(9){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return GenericMessageItemView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return DeferredTextItem.class;
        }
    },
    SECTION_HEADER(10){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return SectionHeaderView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return SectionHeaderViewModel.class;
        }
    },

    FOOTER_SPACER(11){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return FooterSpacerItemView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return ItemViewModelHolder.class;
        }
    },
    JUST_SCHEDULED_BANNER(12){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return BannerView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return JustScheduledBannerViewModel.class;
        }
    },
    APPOINTMENT_REQUESTS(13){
        @NonNull
        @Override
        public Class<? extends DetailViewModelReceiver> getViewClass() {
            return AppointmentRequestItemView.class;
        }

        @NonNull
        @Override
        public Class<? extends AppointmentBannerListener> getViewModelClass() {
            return AppointmentRequestViewModel.class;
        }
    };

    /**
     * The number stored here is the only value that intValue() returns and that get(int) compares
     * against.
     */
    AppointmentListItemType(int viewType) {
        _viewType = viewType;
    }
    public int _viewType;

    public final int intValue(){
        return _viewType;
    }

    /**
     * Linear scan over values(). For example, get(12) returns JUST_SCHEDULED_BANNER, while get(14)
     * or get(-1) matches nothing and returns null, so callers must handle null.
     */
    public static @Nullable AppointmentListItemType get(int viewType) {
        for (AppointmentListItemType type : values()) {
            if (type.intValue() == viewType) {
                return type;
            }
        }

        return null;
    }
    
    /**
     * Returns the first constant, in declaration order, whose view-model class accepts the object
     * through Class.isInstance. A null view model matches nothing and yields null. If an object
     * were an instance of two listed classes, the earlier constant would win, so reordering
     * constants can change the result.
     */
    public static @Nullable AppointmentListItemType typeForItemViewModel(AppointmentBannerListener viewModel) {
        for (AppointmentListItemType type : values()) {
            if (type.getViewModelClass().isInstance(viewModel)) {
                return type;
            }
        }

        return null;
    }
    
    /**
     * The class returned here is only instantiated or bound by callers. Within this enum it is
     * used just as a lookup target.
     */
    @NonNull
    public abstract Class<? extends DetailViewModelReceiver> getViewClass();
    /**
     * This is the class typeForItemViewModel tests against, so two constants returning the same
     * class would make the later one unreachable through that lookup.
     */
    @NonNull
    public abstract Class<? extends AppointmentBannerListener> getViewModelClass();
}
