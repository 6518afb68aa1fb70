/*
 * Lists the sections of the appointment list and the view-model class behind each one. The
 * declaration order of the constants is the section order: orderedSections returns it and index()
 * reports a constant's position in it. Moving a constant therefore moves its section and changes
 * its index.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * Represents the type of an appointment list section.
 */
public enum AppointmentListSectionType {
    JUST_SCHEDULED_BANNER{
        @NonNull
        @Override
        public Class<? extends AppointmentSectionViewModel> getViewModelClass() {
            return AppointmentBannerListViewModel.class;
        }
    },
    PVG{
        @NonNull
        @Override
        public Class<? extends AppointmentSectionViewModel> getViewModelClass() {
            return VisitGuideListViewModel.class;
        }
    },
    APPOINTMENT_REQUESTS{
        @NonNull
        @Override
        public Class<? extends AppointmentSectionViewModel> getViewModelClass() {
            return AppointmentRequestListViewModel.class;
        }
    },
    OFFERS{
        @NonNull
        @Override
        public Class<? extends AppointmentSectionViewModel> getViewModelClass() {
            return WaitListViewModel.class;
        }
    },
    INPROGRESS{
        @NonNull
        @Override
        public Class<? extends AppointmentSectionViewModel> getViewModelClass() {
            return InProgressAppointmentsViewModel.class;
        }
    },
    UPCOMING{
        @NonNull
        @Override
        public Class<? extends AppointmentSectionViewModel> getViewModelClass() {
            return UpcomingAppointmentsViewModel.class;
        }
    },
    FUTURE{
        @NonNull
        @Override
        public Class<? extends AppointmentSectionViewModel> getViewModelClass() {
            return FutureAppointmentsViewModel.class;
        }
    },
    PAST{
        @NonNull
        @Override
        public Class<? extends AppointmentSectionViewModel> getViewModelClass() {
            return PastAppointmentsViewModel.class;
        }
    };

    /**
     * Arrays.asList wraps the new array that values() returns on each call. The list is
     * fixed-size, so add or remove throws UnsupportedOperationException, and set only changes that
     * one copy.
     */
    public static List<AppointmentListSectionType> orderedSections(){
        return Arrays.asList(AppointmentListSectionType.values());
    }

    /**
     * Builds the list and scans it with indexOf on each call, giving the same value as ordinal().
     * For example, OFFERS gives 3 and PAST gives 7.
     */
    public final int index() {
        return orderedSections().indexOf(this);
    }

    @NonNull
    public abstract Class<? extends AppointmentSectionViewModel> getViewModelClass();
}
