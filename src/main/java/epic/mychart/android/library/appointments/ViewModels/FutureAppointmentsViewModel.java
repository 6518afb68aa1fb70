/*
 * Builds the future-appointments section of a list: a header that carries any failed
 * organizations, followed by item view models for the appointments. Long lists are cut short
 * behind a notifier item that expands them on demand. Item and notifier callbacks return to this
 * class, which forwards taps to the view registered through onEvent and ignores them until one is
 * registered. pendingAppointments holds the hidden appointments between loadLists and expansion,
 * and every reload, clear or reset empties it.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.model.PEIndexRange;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText.FormattedText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

import java.util.ArrayList;
import java.util.List;

public class FutureAppointmentsViewModel extends AppointmentSectionViewModel.MultiListViewModel
        implements AppointmentItemViewModel.AppointmentItemListener, ViewModelNotifier.NotifierListener {
    /**
     * Appointments beyond the visible ones, kept in their original order until the notifier fires.
     */
    private final List<Appointment> pendingAppointments = new ArrayList<>();
    private final int sectionTitleRes = R.string.wp_appointments_list_future_section_title;
    private final int maxVisibleItems = 4;

    private FutureAppointmentsView view;
    public FutureAppointmentsViewModel() {
        super();
        header.setValue(new SectionHeaderViewModel(new FormattedText(sectionTitleRes)));
    }

    //region processing data load

    @Override
    public void loadLists(List authorizedLinkDTOs, List appointments,
                             List orders, List failedOrganizations,
                             List erOrders) {

        FormattedText sectionTitle = new FormattedText(sectionTitleRes);
        FormattedText infoPopupTitle = new FormattedText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        header.setValue(new SectionHeaderViewModel(sectionTitle, failedOrganizations, infoPopupTitle));
        pendingAppointments.clear();
        List<AppointmentBannerListener> viewModels = new ArrayList<>();
        if (appointments.size() > 0) {
            // The first three are shown directly (all four if there are exactly four); the rest wait behind a "show more" item
            for (int i = 0; i < appointments.size(); i++) {
                // With 6 appointments, indices 0–2 become items and 3–5 go to pendingAppointments.
                // With exactly 4, all become items, since a notifier would hide only one. With 5,
                // two are pending.
                if (i < 3 || (i == 3 && appointments.size() == 4)) {
                    viewModels.add(new AppointmentItemViewModel((Appointment) appointments.get(i), this));
                } else {
                    pendingAppointments.add((Appointment) appointments.get(i));
                }
            }
            if (pendingAppointments.size() > 0) {
                // The notifier takes the last slot and calls onChanged when the user asks for
                // more.
                viewModels.add(new ViewModelNotifier(this));
            }
        }
        else if(authorizedLinkDTOs.size()==0){
            viewModels.add(new DeferredTextItem(new FormattedText(R.string.wp_appointments_list_future_list_no_appointments_message)));
        }
        // setList replaces everything previously shown, including any items added by an earlier
        // expansion.
        items.setList(viewModels);
    }

    @Override
    public boolean isEnabled() {
        return MyChartPerson.hasSecurityPoint("APPTREVIEW", ProxyUser.getActivePerson());
    }

    @Override
    public void onDetailsClicked(Appointment appointment) {
        if (view == null) {
            return;
        }

        view.onAppointmentTapped(appointment);
    }

    @Override
    public void onActionClicked(AppointmentBannerListener sender, Appointment appointment) {
        if (view == null) {
            return;
        }

        view.onArrivalClicked(appointment);
    }

    @Override
    public void onChanged(ViewModelNotifier notifiable) {
        appendPendingAppointments();
    }

    private void appendPendingAppointments() {
        List<AppointmentBannerListener> viewModels = new ArrayList<>();
        for (Appointment pendingAppointment : pendingAppointments) {
            viewModels.add(new AppointmentItemViewModel(pendingAppointment, this));
        }

        // The notifier is replaced in place by the pending items, so it disappears. If the last
        // item is something else, the pending items are appended at the end.
        if (items.last() instanceof ViewModelNotifier) {
            PEIndexRange indexRange = new PEIndexRange(items.size() - 1, 1);
            items.replaceRange(indexRange, viewModels);
        } else {
            items.appendList(viewModels);
        }
        // Cleared so that a second notification cannot add the same appointments twice.
        pendingAppointments.clear();
    }

    @Override
    public void clearItems() {
        // Replaces the list with a single placeholder marker item.
        items.setList(new ArrayList<AppointmentBannerListener>(){{add(new VisitViewModelMarker());}});
        pendingAppointments.clear();
    }

    @Override
    public void reset() {
        // Replaces the list with a single load-failure message.
        items.setList(new ArrayList<AppointmentBannerListener>(){{add(new DeferredTextItem(new FormattedText(R.string.wp_generic_data_cannot_be_loaded_message)));}});
        pendingAppointments.clear();
    }
    //endregion

    @Override
    public void onEvent(ListItemMarker listItemMarker) {
        // Other marker types are ignored, and any view already set is kept.
        if (listItemMarker instanceof FutureAppointmentsViewModel.FutureAppointmentsView) {
            view = (FutureAppointmentsViewModel.FutureAppointmentsView)listItemMarker;
        }
    }

    public interface FutureAppointmentsView extends ListItemMarker {
        void onAppointmentTapped(Appointment appointment);
        void onArrivalClicked(Appointment appointment);
    }
}
