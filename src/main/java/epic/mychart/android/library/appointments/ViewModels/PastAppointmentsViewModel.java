/*
 * Manages the past appointments section: a header with the section title and any organizations
 * that failed to load, and an observable list of items. The list holds past appointment cells, a
 * single message row, or a trailing marker that is added once no more appointments are available.
 * loadItems replaces the list and updateItems adds later pages after it. Cell callbacks arrive
 * here and are forwarded to a PastAppointmentsListener registered through onEvent; they are
 * dropped while none is set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.model.PEIndexRange;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * View model for the past appointments section.
 */
public class PastAppointmentsViewModel extends AppointmentSectionViewModel.ListViewModel
        implements PastAppointmentCellViewModel.Listener {
    private final int pastSectionTitle = R.string.wp_appointments_list_past_section_title;

    private PastAppointmentsListener listener;

    public interface PastAppointmentsListener {
        void onAppointmentClicked(Appointment appointment);
        void onLoadStarted();
        void onEmptyPlaceholder();
        void onDetailsRequested(Appointment appointment);
        void onReviewRequested(Appointment appointment);
        void onCheckInRequested(Appointment appointment);
    }

    public PastAppointmentsViewModel() {
        header.setValue(new SectionHeaderViewModel(new DisplayText.FormattedText(pastSectionTitle)));
    }

    /**
     * Enabled when the active person has any one of the three security points.
     */
    @Override
    public boolean isEnabled() {
        return MyChartPerson.hasSecurityPoint("RECENTAPPTS", ProxyUser.getActivePerson()) ||
                MyChartPerson.hasSecurityPoint("RECENTVISITS", ProxyUser.getActivePerson()) ||
                MyChartPerson.hasSecurityPoint("ADMISSIONS", ProxyUser.getActivePerson());
    }

    @Override
    public void onEvent(ListItemMarker listener) {
        // Other marker types are ignored, and the previous listener is kept.
        if (listener instanceof PastAppointmentsListener) {
            this.listener = (PastAppointmentsListener) listener;
        }
    }

    @Override
    public void reset() {
        items.setList(new ArrayList() {{
            add(new DeferredTextItem(new DisplayText.FormattedText(R.string.wp_generic_data_cannot_be_loaded_message)));
        }});
    }

    @Override
    public void clearItems() {
        items.setList(new ArrayList() {{
            add(new VisitViewModelMarker());
        }});
    }

    @Override
    public void loadItems(List appointments, boolean hasMoreAppointments, List failedOrganizations) {
        DisplayText.FormattedText primaryText = new DisplayText.FormattedText(pastSectionTitle);
        DisplayText.FormattedText alertTitleText = new DisplayText.FormattedText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderViewModel header = new SectionHeaderViewModel(primaryText, failedOrganizations, alertTitleText);
        this.header.setValue(header);

        if (appointments.size() == 0) {
            items.setList(new ArrayList() {{
                add(new DeferredTextItem(new DisplayText.FormattedText(R.string.wp_appointments_list_no_past_appointments_message)));
            }});
        } else {
            List newItems = createAppointmentItems(appointments);
            if (!hasMoreAppointments) {
                newItems.add(new VisitViewModelMarker());
            }

            items.setList(newItems);
        }
    }

    private List createAppointmentItems(List appointments) {
        List newItems = new ArrayList<>();
        // The raw list is cast element by element, so a non-Appointment element fails with
        // ClassCastException.
        for (Appointment appointment : (List<Appointment>)appointments) {
            // Each cell gets this object as its listener, so its callbacks come back here.
            newItems.add(new PastAppointmentCellViewModel(appointment, this));
        }
        return newItems;
    }

    @Override
    public void updateItems(List appointments, boolean hasMoreAppointments, List failedOrganizations) {
        List newItems = new ArrayList<>(createAppointmentItems(appointments));
        if (!hasMoreAppointments) {
            newItems.add(new VisitViewModelMarker());
        }

        // A trailing marker is swapped for the new page; otherwise the page is appended. For
        // example, [c1, c2, marker] plus page [c3] with nothing more to load gives [c1, c2, c3,
        // marker], while the same page with more to load gives [c1, c2, c3].
        if (items.last() instanceof VisitViewModelMarker) {
            PEIndexRange onlyFinalItem = new PEIndexRange(items.size() - 1, 1);
            items.replaceRange(onlyFinalItem, newItems);
        } else {
            items.appendList(newItems);
        }
    }

    /**
     * Clearing of the not-viewed state is reported to the listener as onLoadStarted.
     */
    @Override
    public void onNotViewedCleared() {
        if (listener == null) {
            return;
        }
        listener.onLoadStarted();
    }

    public void notifyEmptyPlaceholder() {
        if (listener == null) {
            return;
        }
        listener.onEmptyPlaceholder();
    }

    /**
     * External clicks are reported as onAppointmentClicked.
     */
    @Override
    public void onExternalClicked(Appointment appointment) {
        if (listener == null) {
            return;
        }
        listener.onAppointmentClicked(appointment);
    }

    @Override
    public void onOpenDetails(Appointment appointment) {
        if (listener == null) {
            return;
        }
        listener.onDetailsRequested(appointment);
    }

    /**
     * Opening visit details is reported as a review request.
     */
    @Override
    public void onOpenVisitDetails(Appointment appointment) {
        if (listener == null) {
            return;
        }
        listener.onReviewRequested(appointment);
    }

    /**
     * Procedure clicks are reported as onCheckInRequested.
     */
    @Override
    public void onProceduresClicked(Appointment appointment) {
        if (listener == null) {
            return;
        }
        listener.onCheckInRequested(appointment);
    }
}
