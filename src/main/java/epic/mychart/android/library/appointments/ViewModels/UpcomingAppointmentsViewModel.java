/*
 * Manages the upcoming appointments section. loadLists sets a header that lists organizations
 * whose upcoming appointments failed to load. It then fills the item list with one
 * UpcomingAppointmentItemViewModel per upcoming appointment, or empties it when there are none.
 * Item actions come back through the AppointmentActionListener methods and are forwarded to an
 * UpcomingAppointmentsListener registered via onEvent. While no listener is set, they are dropped.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Section listing upcoming appointments, each as an UpcomingAppointmentItemViewModel that reports
 * actions back here.
 */
public class UpcomingAppointmentsViewModel extends AppointmentSectionViewModel.MultiListViewModel
        implements UpcomingAppointmentItemViewModel.AppointmentActionListener {
    public interface UpcomingAppointmentsListener {
        void onAppointmentTapped(Appointment appointment);
        void onDetailsRequested(Appointment appointment);
        void onCheckInRequested(Appointment appointment);
        void onDirectionsRequested(Appointment appointment);
        void onCancelRequested(Appointment appointment, AppointmentService.AppointmentCancellationType cancellationType);
        void onRescheduleRequested(Appointment appointment);
    }

    /**
     * Stays null until onEvent receives an UpcomingAppointmentsListener; other marker types leave
     * it unchanged.
     */
    private UpcomingAppointmentsListener listener;
    private final int upcomingSectionTitle = R.string.wp_appointments_list_upcoming_section_title;

    public UpcomingAppointmentsViewModel() {
        header.setValue(new SectionHeaderViewModel(new DisplayText.FormattedText(upcomingSectionTitle)));
    }

    @Override
    public void onEvent(ListItemMarker listener) {
        if (listener instanceof UpcomingAppointmentsListener) {
            this.listener = (UpcomingAppointmentsListener) listener;
        }
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the active person has the appointment review security point.
        return MyChartPerson.hasSecurityPoint("APPTREVIEW", ProxyUser.getActivePerson());
    }

    //upcoming appointments cell listener
    @Override
    public void onAppointmentTapped(Appointment appointment) {
        if (listener == null) {
            return;
        }
        listener.onAppointmentTapped(appointment);
    }

    @Override
    public void onCheckIn(Appointment appointment) {
        if (listener == null) {
            return;
        }
        listener.onCheckInRequested(appointment);
    }

    @Override
    public void onReschedule(Appointment appointment) {
        if (listener == null) {
            return;
        }
        listener.onRescheduleRequested(appointment);
    }

    @Override
    public void loadLists(List upcomingAppointments,
                                     List visits,
                                     List visitsFailedWPOrganizationsId,
                                     List upcomingFailedWPOrganizationsId,
                                     List specialityServiceFailedOrgGuids) {
        DisplayText.FormattedText primaryText = new DisplayText.FormattedText(upcomingSectionTitle);
        DisplayText.FormattedText alertTitleText = new DisplayText.FormattedText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        // The header's failed-organization list comes from upcomingFailedWPOrganizationsId.
        SectionHeaderViewModel header = new SectionHeaderViewModel(primaryText, upcomingFailedWPOrganizationsId, alertTitleText);
        this.header.setValue(header);

        // An empty list leaves the section with no items and no message row.
        if (upcomingAppointments.size() == 0) {
            items.removeAll();
        } else {
            List newItems = new ArrayList<>();
            for (Appointment appointment : (List<Appointment>)upcomingAppointments) {
                // Each item holds this object as its action listener.
                newItems.add(new UpcomingAppointmentItemViewModel(appointment, this));
            }

            items.setList(newItems);
        }
    }

    /**
     * Opening details is reported through onAppointmentTapped, the same call a plain tap makes.
     */
    @Override
    public void onOpenDetails(Appointment appointment) {
        if (listener == null) {
            return;
        }
        listener.onAppointmentTapped(appointment);
    }

    @Override
    public void onCancelAppointment(Appointment appointment, AppointmentService.AppointmentCancellationType cancellationType) {
        if (listener == null) {
            return;
        }
        listener.onCancelRequested(appointment, cancellationType);
    }
}
