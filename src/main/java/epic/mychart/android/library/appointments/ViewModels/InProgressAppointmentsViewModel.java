/*
 * Builds the in-progress appointments section: a header carrying failed organizations, then one
 * item view model per in-progress appointment. Items report check-in, details, reschedule, cancel
 * and tap actions back here. Each action is forwarded to the listener registered through onEvent,
 * or dropped while none is set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText.FormattedText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

import java.util.ArrayList;
import java.util.List;

public class InProgressAppointmentsViewModel extends AppointmentSectionViewModel.MultiListViewModel
        implements UpcomingAppointmentItemViewModel.AppointmentActionListener {
    private final int sectionTitleRes = R.string.wp_appointments_list_in_progress_section_title;

    private UpcomingAppointmentsViewModel.UpcomingAppointmentsListener view;
    public InProgressAppointmentsViewModel() {
        super();
        header.setValue(new SectionHeaderViewModel(new FormattedText(sectionTitleRes)));
    }

    @Override
    public boolean isEnabled() {
        return MyChartPerson.hasSecurityPoint("APPTREVIEW", ProxyUser.getActivePerson());
    }

    @Override
    public void loadLists(List unauthorizedTelehealths, List availableAuthDTOs,
                             List erAppointments, List failedOrganizations,
                             List inProgressAppointments) {
        FormattedText sectionTitle = new FormattedText(sectionTitleRes);
        FormattedText infoPopupTitle = new FormattedText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        header.setValue(new SectionHeaderViewModel(sectionTitle, failedOrganizations, infoPopupTitle));

        //remove appointments if previously loaded, leave section visible
        if (inProgressAppointments.size() == 0) {
            // The header has already been updated above, so an empty result clears the items while
            // the section stays visible.
            items.removeAll();
            return;
        }

        List<AppointmentBannerListener> viewModels = new ArrayList<>();
        // The raw list is cast without checking, so its elements are assumed to be Appointment.
        for (Appointment inProgressAppointment : (List<Appointment>) inProgressAppointments) {
            viewModels.add(new UpcomingAppointmentItemViewModel(inProgressAppointment, this));
        }
        // Replaces any previously loaded items.
        items.setList(viewModels);
    }

    @Override
    public void onCheckIn(Appointment appointment) {
        if (view == null) {
            return;
        }

        view.onCheckInRequested(appointment);
    }

    @Override
    public void onOpenDetails(Appointment appointment) {
        if (view == null) {
            return;
        }

        view.onDetailsRequested(appointment);
    }

    @Override
    public void onReschedule(Appointment appointment) {
        if (view == null) {
            return;
        }

        view.onRescheduleRequested(appointment);
    }

    @Override
    public void onCancelAppointment(Appointment appointment, AppointmentService.AppointmentCancellationType type) {
        if (view == null) {
            return;
        }

        view.onCancelRequested(appointment, type);
    }

    @Override
    public void onAppointmentTapped(Appointment tappedAppointment) {
        if (view == null) {
            return;
        }

        // Tapping an item and opening its details both lead to onDetailsRequested.
        view.onDetailsRequested(tappedAppointment);
    }

    @Override
    public void onEvent(ListItemMarker listItemMarker) {
        // Only listeners of this type are kept; other markers leave view unchanged.
        if (listItemMarker instanceof UpcomingAppointmentsViewModel.UpcomingAppointmentsListener) {
            view = (UpcomingAppointmentsViewModel.UpcomingAppointmentsListener)listItemMarker;
        }
    }
}
